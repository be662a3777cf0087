package app.image

import android.content.ContentResolver
import coil3.Uri
import coil3.util.e0_2
import w5.Options

/**
 * Keys android.resource URIs together with the current resource configuration.
 */
class ResourceUriKeyer : Keyer<Uri> {
    override fun key(data: Uri, options: Options): String? {
        return buildKey(data, options)
    }

    fun buildKey(data: Uri, options: Options): String? {
        // Only android.resource URIs get a key; every other scheme returns null, so this keyer
        // provides no key for them.
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            "$data:${e0_2.d(options.context.resources.configuration)}"
        } else {
            null
        }
    }
}
