package activity.result.contract

import android.content.Intent
import android.net.Uri

/**
 * An [ActivityResultContract] that extracts a list of URIs from the result intent, whether it is
 * represented as a data URI or a
 * [ClipData][android.content.ClipData].
 */
internal abstract class IntentUrisContract: ActivityResultContract() {
    internal companion object {
        /**
         * Takes the data URI first, then every non-null ClipData item URI. LinkedHashSet drops
         * duplicates and keeps that order, so data=a with clips a,b gives [a, b]. With neither
         * present, the result is an empty list.
         */
        fun getDataUris(intent: Intent): List<Uri> {
            val resultSet: MutableCollection<Uri> = LinkedHashSet()
            if (intent.data != null) { // single data
                resultSet.add(intent.data!!)
            }
            val clipData = intent.clipData
            if (clipData == null && resultSet.isEmpty()) {
                return emptyList()
            } else if (clipData != null) { // multiple data
                for (i in 0 until clipData.itemCount) {
                    val uri = clipData.getItemAt(i).uri
                    if (uri != null) {
                        resultSet.add(uri)
                    }
                }
            }
            return ArrayList(resultSet)
        }
    }
}
