package imaging

import coil3.ComponentRegistry
import coil3.Uri
import coil3.map.Mapper
import coil3.toUri
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.path

/**
 * Lets Coil load FileKit PlatformFile models (item and location photos): each is mapped to the
 * URI of its path, which Coil's file and content fetchers then read.
 */
fun registerImageComponents(builder: ComponentRegistry.Builder) {
    // Applies only to PlatformFile models. Other data types are left to Coil's other mappers.
    builder.add(Mapper<PlatformFile, Uri> { data, _ -> data.path.toUri() }, PlatformFile::class)
}
