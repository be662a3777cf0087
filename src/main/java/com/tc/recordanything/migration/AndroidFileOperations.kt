/*
 * Provides the ZIP and directory operations used for data migration, running each public operation
 * on the IO dispatcher. pack walks the source tree through collectFiles and writes every file and
 * directory as an entry named relative to the source root, reporting progress per entry.
 * extractZipFile reads the archive twice: once in countZipEntries to get a total, then again to
 * keep .json entries as UTF-8 text and to stream image entries into files under the target
 * directory. The JSON texts and image paths come back together in ExtractedData. Most failures are
 * logged and become false, empty or partial results, while extractZipFile rethrows failures
 * outside a single entry.
 */
package com.tc.recordanything.migration

import android.content.Context
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Android平台的文件操作实现
 * 使用java.io.File和系统API进行文件操作
 */
class AndroidFileOperations(private val context: Context) : FileOperations {

    /**
     * Returns entry names in stream order, directory entries included, and skips blank names; any
     * failure returns an empty list, so an unreadable archive looks the same as an empty one.
     */
    override suspend fun listZipEntries(zipFilePath: String): List<String> = withContext(Dispatchers.IO) {
        try {
            val file = File(zipFilePath)
            val entries = mutableListOf<String>()
            
            FileInputStream(file).use { fis ->
                ZipInputStream(BufferedInputStream(fis)).use { zis ->
                    var entry: ZipEntry?
                    
                    while (zis.nextEntry.also { entry = it } != null) {
                        // The loop condition assigns entry and only continues when it is non-null,
                        // so the assertion cannot fail here.
                        val currentEntry = entry!!
                        if (!currentEntry.name.isNullOrBlank()) {
                            entries.add(currentEntry.name)
                        }
                        zis.closeEntry()
                    }
                }
            }
            
            LogUtil.debug("DataMigration", "Android读取ZIP条目完成: ${entries.size}个")
            entries
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("DataMigration", "Android读取ZIP条目失败: $zipFilePath", e)
            emptyList()
        }
    }

    override suspend fun pack(
        sourceDir: String,
        targetZipPath: String,
        progressListener: ((current: Int, total: Int) -> Unit)?
    ): Boolean = withContext(Dispatchers.IO) {
        // Declared outside the try so the finally block can close it on both success and failure;
        // closing a ZipOutputStream also finishes the archive.
        var outputStream: ZipOutputStream? = null
        try {
            LogUtil.debug("tag_backup", "Android开始打包ZIP: $sourceDir -> $targetZipPath")
            
            val sourceDirectory = File(sourceDir)
            // A missing or non-directory source returns false before any target file is opened.
            if (!sourceDirectory.exists() || !sourceDirectory.isDirectory) {
                LogUtil.error("tag_backup", "源目录不存在或不是目录: $sourceDir")
                return@withContext false
            }
            
            // 确保目标文件的父目录存在
            val targetFile = File(targetZipPath)
            // The mkdirs result is ignored; if the parent still does not exist, FileOutputStream
            // throws and pack returns false.
            targetFile.parentFile?.mkdirs()
            
            // 收集所有文件（包括子目录）
            val allFiles = mutableListOf<File>()
            // Directories are added just before their contents, so a directory entry always
            // precedes the entries inside it.
            collectFiles(sourceDirectory, allFiles)
            // The total counts directories too, for example a source holding folder a with two
            // files gives 3.
            val totalFiles = allFiles.size
            
            LogUtil.debug("tag_backup", "找到 $totalFiles 个文件需要打包")
            
            val zipOutputStream = ZipOutputStream(FileOutputStream(targetZipPath))
            outputStream = zipOutputStream
            
            // One buffer is reused for every file, since each file is fully copied before the next
            // entry starts.
            val buffer = ByteArray(8192)
            var processedFiles = 0
            
            allFiles.forEach { file ->
                processedFiles++
                try {
                    // For source /x and file /x/a/b.png this gives a/b.png.
                    val relativePath = file.relativeTo(sourceDirectory).path
                    // The trailing slash marks a directory entry, so folder a is stored as a/ with
                    // no data.
                    val zipEntry = ZipEntry(if (file.isDirectory) "$relativePath/" else relativePath)
                    zipOutputStream.putNextEntry(zipEntry)
                    
                    if (!file.isDirectory) {
                        FileInputStream(file).use { fis ->
                            var bytesRead: Int
                            while (fis.read(buffer).also { bytesRead = it } != -1) {
                                zipOutputStream.write(buffer, 0, bytesRead)
                            }
                        }
                    }
                    
                    // Each entry must be closed before the next putNextEntry starts.
                    zipOutputStream.closeEntry()
                    
                    // 调用进度监听器
                    progressListener?.invoke(processedFiles, totalFiles)
                    
                    // 定期记录进度
                    if (processedFiles % 10 == 0 || processedFiles == totalFiles) {
                        LogUtil.debug("tag_backup", "打包进度: $processedFiles/$totalFiles - $relativePath")
                    }
                } catch (e: Exception) {
                    // A file that fails is logged and the failure is rethrown, so pack returns
                    // false. The listener is not called for it, even though processedFiles was
                    // already counted.
                    LogUtil.errorWithThrowable("tag_backup", "打包文件失败: ${file.path}", e)
                    throw e
                }
            }
            
            LogUtil.info("tag_backup", "Android ZIP打包完成: $targetZipPath")
            true
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("tag_backup", "Android ZIP打包失败", e)
            false
        } finally {
            // The target file is not deleted when packing fails, so a partial archive can stay on
            // disk.
            outputStream?.close()
        }
    }

    /**
     * Recurses depth-first; when listFiles returns null the directory is skipped without error,
     * and an empty source yields an empty list, for which pack writes an archive with no entries
     * and returns true.
     */
    private fun collectFiles(directory: File, fileList: MutableList<File>) {
        directory.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                fileList.add(file) // 也添加目录本身
                collectFiles(file, fileList)
            } else {
                fileList.add(file)
            }
        }
    }

    /**
     * Only checks that the path is an existing regular file whose name ends in .zip in any case;
     * the archive is never opened, so a corrupt x.ZIP passes.
     */
    override suspend fun validateZipFile(zipFilePath: String): Boolean = withContext(Dispatchers.IO) {
        try {
            LogUtil.debug("DataMigration", "Android验证ZIP文件: $zipFilePath")
            
            val file = File(zipFilePath)
            val isValid = file.exists() && file.isFile && file.name.endsWith(".zip", ignoreCase = true)
            
            LogUtil.debug("DataMigration", "Android ZIP文件验证结果: $isValid")
            isValid
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("DataMigration", "Android ZIP文件验证异常", e)
            false
        }
    }

    override suspend fun extractZipFile(
        zipFilePath: String,
        targetDir: String,
        onProgress: (current: Int, total: Int, fileName: String) -> Unit
    ): ExtractedData = withContext(Dispatchers.IO) {
        try {
            LogUtil.debug("DataMigration", "Android开始解压ZIP文件: $zipFilePath 到 $targetDir")
            
            // Keyed by detectJsonType, so two entries mapping to the same type leave only the
            // later text; the createDirectory result below is ignored, since mkdirs also returns
            // false for an existing directory.
            val jsonFiles = mutableMapOf<String, String>()
            val imagePaths = mutableMapOf<String, String>()
            
            // 确保目标目录存在
            createDirectory(targetDir)
            
            // 先统计总条目数
            val totalEntries = countZipEntries(zipFilePath)
            // The total comes from a separate pass that yields a partial count or 0 on failure, so
            // onProgress may then report a current value above the total.
            LogUtil.debug("DataMigration", "ZIP文件总条目数: $totalEntries")
            
            var processedEntries = 0
            
            val file = File(zipFilePath)
            FileInputStream(file).use { fis ->
                ZipInputStream(BufferedInputStream(fis)).use { zis ->
                    var zipEntry = zis.nextEntry
                    
                    while (zipEntry != null) {
                        val entryName = zipEntry.name
                        // Progress is reported before the entry is handled, so skipped entries and
                        // directory entries are counted as well.
                        processedEntries++
                        
                        // 更新进度
                        onProgress(processedEntries, totalEntries, entryName)
                        
                        LogUtil.verbose("DataMigration", "处理ZIP条目[$processedEntries/$totalEntries]: $entryName")
                        
                        try {
                            // The .json test, which is case-sensitive, is checked first, so a JSON
                            // entry is never handled as an image; anything else is only logged.
                            when {
                                // 处理JSON文件
                                entryName.endsWith(".json") -> {
                                    val jsonContent = readZipEntryText(zis, entryName)
                                    // An empty result, from an empty entry or a failed read, is
                                    // not stored.
                                    if (jsonContent.isNotEmpty()) {
                                        val jsonFileName = detectJsonType(entryName)
                                        jsonFiles[jsonFileName] = jsonContent
                                        LogUtil.debug("DataMigration", "读取JSON成功: $entryName type:$jsonFileName")
                                    }
                                }
                                // 处理图片文件：直接流式保存，无需预加载
                                ImageFileUtils.isImageFileName(entryName) -> {
                                    val fileName = ImageFileUtils.extractFileName(entryName)
                                    
                                    // 流式保存到目标目录（不占用内存）
                                    val tempPath = writeEntryToFile(zis, fileName, targetDir)
                                    if (tempPath.isNotEmpty()) {
                                        // Keyed by the extracted file name, so two entries with
                                        // the same name leave only the later path.
                                        imagePaths[fileName] = tempPath
                                        LogUtil.verbose("DataMigration", "保存图片到临时目录: $entryName -> $tempPath")
                                    }
                                }
                                else -> {
                                    LogUtil.verbose("DataMigration", "跳过非目标文件: $entryName")
                                }
                            }
                        } catch (e: Exception) {
                            // A failure in one entry is only logged, so extraction goes on with
                            // the rest.
                            LogUtil.errorWithThrowable("DataMigration", "处理ZIP条目失败: $entryName", e)
                            // 继续处理其他条目
                        } finally {
                            // closeEntry skips whatever is still unread in the entry, such as the
                            // rest of a truncated JSON, so nextEntry starts at the next header.
                            try {
                                zis.closeEntry()
                            } catch (e: Exception) {
                                LogUtil.warn("DataMigration", "关闭entry失败: $entryName")
                            }
                        }
                        
                        zipEntry = zis.nextEntry
                    }
                }
            }
            
            LogUtil.info("DataMigration", "Android ZIP解压完成: ${jsonFiles.size} JSON, ${imagePaths.size} 图片")
            
            ExtractedData(jsonFiles, imagePaths)
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("DataMigration", "Android ZIP文件解压失败", e)
            // Failures in opening or walking the archive reach the caller, unlike the other
            // operations here, which return a default value.
            throw e
        }
    }
    
    /**
     * 统计ZIP文件中的条目数
     */
    private suspend fun countZipEntries(zipFilePath: String): Int = withContext(Dispatchers.IO) {
        // When reading fails partway, the count reached so far is returned rather than an error.
        var count = 0
        try {
            val file = File(zipFilePath)
            FileInputStream(file).use { fis ->
                ZipInputStream(BufferedInputStream(fis)).use { zis ->
                    while (zis.nextEntry != null) {
                        count++
                        zis.closeEntry()
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("DataMigration", "统计ZIP条目数失败", e)
        }
        count
    }

    override suspend fun createDirectory(path: String): Boolean = withContext(Dispatchers.IO) {
        try {
            LogUtil.debug("DataMigration", "Android创建目录: $path")
            val directory = File(path)
            // mkdirs returns false when the directory already exists, so false does not always
            // mean creation failed.
            val success = directory.mkdirs()
            LogUtil.debug("DataMigration", "Android目录创建结果: $path -> $success")
            success
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("DataMigration", "Android创建目录失败: $path", e)
            false
        }
    }
    
    /**
     * 读取ZIP条目的文本内容
     */
    private fun readZipEntryText(zis: ZipInputStream, entryName: String): String {
        return try {
            val buffer = ByteArray(8192)
            val outputStream = ByteArrayOutputStream()
            
            var length: Int
            var totalBytes = 0
            // The limit is 20,971,520 bytes and is checked after each write, so up to 8,192 bytes
            // more can be kept; a cut may split a multi-byte UTF-8 character.
            val maxSize = 20 * 1024 * 1024 // 20MB限制
            
            while (zis.read(buffer).also { length = it } != -1) {
                outputStream.write(buffer, 0, length)
                totalBytes += length
                
                // 检查大小限制
                if (totalBytes > maxSize) {
                    LogUtil.warn("DataMigration", "JSON文件过大，截断处理: $entryName")
                    break
                }
            }
            
            // Bytes are decoded as UTF-8 whatever encoding the entry used.
            String(outputStream.toByteArray(), Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("DataMigration", "读取ZIP条目内容失败: $entryName", e)
            ""
        }
    }
    
    /**
     * 将ZIP输入流保存到目标目录（用于恢复时的图片）
     */
    private suspend fun writeEntryToFile(
        zis: ZipInputStream,
        fileName: String,
        targetDir: String
    ): String {
        var fos: FileOutputStream? = null
        return try {
            // The name is fileName followed by whatever getFileExtension returns for it;
            // FileOutputStream replaces any existing file with that name.
            val fileWithExtension = "$fileName${ImageFileUtils.getFileExtension(fileName)}"
            val targetFile = File(targetDir, fileWithExtension)
            
            val outputStream = FileOutputStream(targetFile)
            fos = outputStream
            val buffer = ByteArray(8192)
            var length: Int
            
            // ZipInputStream.read returns -1 at the end of the current entry, so only this entry's
            // bytes are copied.
            while (zis.read(buffer).also { length = it } != -1) {
                outputStream.write(buffer, 0, length)
            }
            
            targetFile.absolutePath
        } catch (e: Exception) {
            LogUtil.errorWithThrowable("DataMigration", "保存到临时目录失败: $fileName", e)
            ""
        } finally {
            // On failure the caller gets an empty string, and any partly written file is left in
            // place.
            fos?.close()
        }
    }
}
