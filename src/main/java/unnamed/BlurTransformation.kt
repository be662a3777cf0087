/*
 * Coil transformation that blurs each image through Bitmap.blur with default downscaling, ignoring
 * the requested size.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import coil3.size.Size
import coil3.transform.Transformation

/**
 * 图片变换，对图片进行高斯模糊
 *
 * @param radius 高斯模糊半径：1~25
 */
class BlurTransformation(
    private val context: Context,
    private val radius: Float
) : Transformation() {
    /**
     * Including the radius keeps blurs of different strength cached apart.
     */
    override val cacheKey: String = this::class.java.name + "-" + radius

    override suspend fun transform(
        bitmap: Bitmap,
        size: Size
    ): Bitmap {
        return bitmap.blur(context, radius)
    }
}
