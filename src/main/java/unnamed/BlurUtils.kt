/*
 * Blurs a bitmap with a RenderScript ScriptIntrinsicBlur, first shrinking or enlarging it to fit a
 * 400-pixel box unless scaling is turned off.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import androidx.core.graphics.scale
import kotlin.math.min
import kotlin.math.roundToInt

private const val MAX_DIM = 400.0f

/**
 *
 * 模糊化工具
 */
fun Bitmap.blur(
    context: Context,
    rs: Float,
    scale: Boolean = true,
): Bitmap {
    // Radii below 1 return the receiver itself; larger ones are capped at 25, the intrinsic's
    // limit.
    if (rs < 1) return this
    val radius = min(rs.toDouble(), 25.0)
    val scaledBitmap = if (scale) scaleDown(this) else this

    val renderScript = RenderScript.create(context)
    val input: Allocation = Allocation.createFromBitmap(
        // 将原始位图转换为 RenderScript 可以处理的 Allocation 对象
        renderScript, scaledBitmap
    )
    val output: Allocation = Allocation.createTyped(renderScript, input.type)
    // 创建一个新的 Allocation 对象，用于存储模糊处理后的结果
    val blurScript: ScriptIntrinsicBlur =
        // 创建一个高斯模糊脚本对象 ScriptIntrinsicBlur，指定使用 U8_4 类型的输入输出
        ScriptIntrinsicBlur.create(
            renderScript,
            Element.U8_4(renderScript)
        )
    // 设置高斯模糊的半径
    blurScript.setRadius(radius.toFloat())
    // 设置输入的 Allocation 对象
    blurScript.setInput(input)
    // 执行模糊处理
    blurScript.forEach(output)


    // The blurred copy uses the receiver's config but the scaled size, so its dimensions match the
    // output Allocation; with a null config it stays null.
    val outputBitmap = this.config
        ?.let { Bitmap.createBitmap(scaledBitmap.width, scaledBitmap.height, it) }
    // 将处理后的结果从 Allocation 对象复制到 Bitmap 中

    // 将模糊处理后的数据复制到输出 Bitmap 中
    output.copyTo(outputBitmap)

    // 释放资源
    input.destroy()
    output.destroy()
    blurScript.destroy()
    renderScript.destroy()

    return outputBitmap ?: scaledBitmap
}

private fun scaleDown(bitmap: Bitmap): Bitmap {
    val maxDim = MAX_DIM
    val width = bitmap.width.toFloat()
    val height = bitmap.height.toFloat()
    // Taking the smaller ratio fits both sides inside 400 with the aspect ratio kept, and it also
    // enlarges small images: 1200x800 gives 400x267, and 200x100 gives 400x200.
    val scale = min(maxDim / width, maxDim / height)
    val width1 = (width * scale).roundToInt()
    // 计算缩放后的宽度
    val height1 = (height * scale).roundToInt()
    // 计算缩放后的高度
    val result = bitmap.scale(
        // 保持宽高比例创建缩放后的 Bitmap 对象
        width1, height1, true
    )
    return result
}
