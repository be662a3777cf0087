package unnamed

import android.content.Context
import android.graphics.Bitmap
import coil.size.g_2

/**
 * 图片变换，对图片进行高斯模糊
 *
 * @param radius 高斯模糊半径：1~25
 */
class BlurTransformation(
    private val context: Context,
    private val radius: Float
) : o5.a_2 {
    override val cacheKey: String = this::class.java.name + "-" + radius

    override suspend fun a(
        bitmap: Bitmap,
        size: g_2
    ): Bitmap {
        return bitmap.blur(context, radius)
    }
}
