/*
 * Gives Coil a memory-cache key for android.resource URIs that changes with the night-mode bits of
 * the current configuration.
 */
package app.image

import android.content.ContentResolver
import android.content.res.Configuration
import coil3.Uri
import coil3.key.Keyer
import coil3.request.Options

/**
 * Keys android.resource URIs together with the current resource configuration.
 */
class ResourceUriKeyer : Keyer<Uri> {
    override fun key(data: Uri, options: Options): String? {
        return buildKey(data, options)
    }

    fun buildKey(data: Uri, options: Options): String? {
        // Example: in dark mode the key is the URI plus ":32"; any other scheme returns null.
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            "$data:${options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
        } else {
            null
        }
    }
}
