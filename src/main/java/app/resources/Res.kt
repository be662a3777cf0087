package app.resources

/**
 * The Compose Multiplatform resource holder. Accessors are extension properties on its nested
 * objects, e.g. `Res.drawable.tabItemsIcon` or `Res.string.app_name`; the files they point at live
 * under `composeResources/productmanager.composeapp.generated.resources/` in the assets.
 */
object Res {
    object drawable
    object string
}

/** Receiver of the drawable accessors in [Drawables]; the same object as [Res.drawable]. */
typealias DrawableResourceScope = Res.drawable

/** Receiver of the camelCase string accessors; the same object as [Res.string]. */
typealias StringResourceScope = Res.string
