/*
 * Renders a 320 dp rounded card for one dish. When the item is null it shows an empty-state
 * message. Otherwise it shows a circular image (or a two-character placeholder), the name, an
 * optional whole-number price and, during randomizing, a status line. The isRandomizing flag
 * changes three things: the name color, whether a ring is drawn around the image, and whether the
 * status text appears. A non-empty image path on the item is resolved through AppFiles and loaded
 * by Coil with a crossfade. When there is no path, the placeholder composable fills the same
 * circle.
 */
package app.ui.versionupdate

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.util.AppFiles
import product.Item

@Composable
fun DishDisplayCard(
    item: Item?,
    isRandomizing: Boolean,
    modifier: Modifier = Modifier,
) {
    // The target is the constant 1f, and the animated state starts at its target. So this value
    // stays at 1f, and the 150 ms tween runs only if the target is made to change.
    val alpha by animateFloatAsState(
        targetValue = 1f,
        animationSpec = tween(150)
    )

    // The 24 dp radius is repeated in the border, the shadow and the card shape so all three edges
    // line up. The shadow has clip = true, which also clips the card's content to that rounded
    // outline.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(320.dp)
            .border(1.dp, AppColors.swatch54, RoundedCornerShape(24.dp))
            .graphicsLayer { 
                // The this qualifier selects the layer's alpha property; the right-hand alpha is
                // the delegated animated value declared above.
                this.alpha = alpha
            }
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(24.dp),
                clip = true
            ),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = AppColors.swatch16
        )
    ) {
        // A null item means nothing is selected, so only the centered placeholder message is
        // drawn.
        if (item == null) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = "暂无菜品",
                        fontSize = 18.sp,
                        color = AppColors.swatch34
                    )
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically)
            ) {
                // 菜品图片区域
                Box(
                    modifier = Modifier
                        .size(180.dp)
                        .clip(CircleShape)
                        .background(AppColors.swatch26),
                    contentAlignment = Alignment.Center
                ) {
                    // Copying the property into a local val lets the isNullOrEmpty check
                    // smart-cast it to a non-null String for the resolve call below.
                    val productImage = item.product_image
                    if (!productImage.isNullOrEmpty()) {
                        val context = LocalContext.current
                        // The stored value is a relative path; it is turned into a file before
                        // being handed to Coil as the request data.
                        val imageFile = AppFiles.resolveRelative(productImage)
                        val imageRequest = ImageRequest.Builder(context)
                            .data(imageFile)
                            .crossfade(true)
                            .build()
                        
                        // The image is 160 dp inside a 180 dp circle, which leaves a 10 dp band of
                        // the background color around it. Crop scales the image to fill the circle
                        // without letterboxing.
                        AsyncImage(
                            model = imageRequest,
                            contentDescription = item.name,
                            modifier = Modifier
                                .size(160.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // With no image path, the dish name's initials are centered in the full
                        // 180 dp circle instead.
                        showPlaceholder(item.name)
                    }

                    // 高亮效果（选中时）
                    if (!isRandomizing) {
                        // matchParentSize sizes the ring to the 180 dp box without changing how
                        // the box is measured. Because it is declared after the image, it is drawn
                        // on top of it.
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .clip(CircleShape)
                                .border(3.dp, AppColors.swatch1, CircleShape)
                        )
                    }
                }

                // 菜品名称和价格
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Long names are cut at two lines so the fixed-height card keeps room for the
                    // price and status line.
                    Text(
                        text = item.name,
                        color = if (isRandomizing) AppColors.swatch1 else AppColors.swatch32,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 2
                    )

                    // 价格显示
                    val price = item.price
                    // A null, zero or negative price hides this line. toInt drops the fraction, so
                    // 12.9 is shown as ¥12.
                    if (price != null && price > 0.0) {
                        Text(
                            text = "¥${price.toInt()}",
                            color = AppColors.swatch24,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // 随机选择状态提示
                    if (isRandomizing) {
                        // This line appears only while randomizing, matching the name's highlight
                        // color and the missing ring.
                        Text(
                            text = "随机选择中...",
                            color = AppColors.swatch34,
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * 占位符图标
 */
@Composable
fun showPlaceholder(dishName: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // take(2) returns at most two characters, so a one-letter name shows one character and an
        // empty name shows nothing. uppercase only changes cased letters, so "ab soup" becomes
        // "AB" while Chinese characters stay as they are.
        Text(
            text = dishName.take(2).uppercase(),
            color = AppColors.swatch1,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
