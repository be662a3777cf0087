package storage

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.cacheDir
import io.github.vinceglb.filekit.path
import okio.Path
import okio.Path.Companion.toPath

/**
 * The app's cache directory (FileKit.cacheDir) as an okio Path, for Coil's disk cache.
 */
fun appCacheDir(): Path = FileKit.cacheDir.path.toPath()
