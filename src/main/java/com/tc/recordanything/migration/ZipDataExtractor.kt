package com.tc.recordanything.migration

import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.log.LogUtil
import io.github.vinceglb.filekit.path
import java.io.File

/**
 * Unpacks an import ZIP into its own folder under the data-import cache directory.
 */
class ZipDataExtractor(private val fileOperations: FileOperations) {

    /**
     * Returns the extracted JSON texts and image temp paths, plus the folder they were written to.
     */
    suspend fun extractDataFromResolvedSource(zipFilePath: String): Pair<ExtractedData, String> {
        val targetDir = File(AppFiles.getDataImportDir().path, "import_${System.currentTimeMillis()}").absolutePath
        val data = fileOperations.extractZipFile(zipFilePath, targetDir) { current, total, fileName ->
            LogUtil.verbose("DataMigration", "解压进度 $current/$total: $fileName")
        }
        return data to targetDir
    }
}
