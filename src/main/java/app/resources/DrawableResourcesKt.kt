/*
 * Lazily builds a drawable resource for one unqualified PNG; offset and size of -1 give no byte
 * range, so the whole file is used.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package app.resources

import org.jetbrains.compose.resources.DrawableResource

val Res.drawable.ic_zip_tip: DrawableResource by lazy {
      DrawableResource("drawable:ic_zip_tip",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/productmanager.composeapp.generated.resources/drawable/ic_zip_tip.png", -1, -1),
    )
)
}
