/*
 * Shows an item's location photos in a card and, when editable, lets the user delete them or add
 * more. The photos live in one field, item.location_photo_path, as a comma-joined string.
 * splitPhotos turns that string into a list that drives a swipeable pager. Every edit rebuilds the
 * whole string and hands it to onImageChanged: deleting rejoins the remaining entries, and adding
 * goes through mergePhotos. The card never writes the field itself, so a change only appears once
 * the caller passes back an item with the new field value. The photo list is remembered against
 * that field.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

import app.resources.Drawables
import app.resources.locationPhotoIcon

import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.ComponentSizes
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.Spacing
import com.tc.recordanything.ui.screen.LargeImageScreen
import com.tc.recordanything.util.AppFiles
import com.tc.recordanything.util.AppImagePicker
import com.tc.recordanything.util.log.LogUtil

import io.github.vinceglb.filekit.path

import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.painterResource

import product.Item

/**
 * 媒体信息卡片组件。
 *
 * 支持左右滑动查看多张照片，可编辑时可点击添加按钮添加照片，
 * 无论是否已有照片都显示添加图标按钮。
 */
@Composable
fun MediaInfoCard(
    item: Item,
    editable: Boolean,
    onImageChanged: (String?) -> Unit
) {
    // Set to true by the add button, and back to false by dismissing the menu or at the start of
    // either picker coroutine.
    var imageMenuExpanded by remember { mutableStateOf(false) }
    // Click callbacks are not suspend functions, so the picker calls run in this composition-bound
    // scope.
    val scope = rememberCoroutineScope()
    // 记录添加按钮在窗口中的位置，用于定位图片来源菜单
    var imageBounds by remember { mutableStateOf(Rect.Zero) }
    // locationPhotoPath 统一使用逗号拼接存储，多张照片也存放在一个字段中
    val photos = remember(item.location_photo_path) {
        // Blank entries are trimmed and dropped, so "a.jpg, ,b.jpg" gives ["a.jpg", "b.jpg"]. This
        // is recomputed only when location_photo_path changes, not on every recomposition.
        splitPhotos(item.location_photo_path)
    }
    // The page count is kept at least 1 so the state is valid with no photos. For example, 0
    // photos gives 1 page and 3 photos gives 3. The pager itself is only composed when the list is
    // non-empty.
    val pagerState = rememberPagerState(pageCount = { maxOf(photos.size, 1) })
    LayerCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(ComponentSizes.height),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Header icon tinted with the theme primary colour, followed by an 8dp gap and the
                // title.
                Icon(
                    painter = painterResource(Drawables.locationPhotoIcon.value),
                    contentDescription = "位置信息",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary // 使用全局主色
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "位置信息",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Spacer(Modifier.height(ComponentSizes.margin))
            // currentOrThrow throws if no Voyager navigator is provided above this composable. The
            // image click below needs it to push the full-screen viewer.
            val navigator = LocalNavigator.currentOrThrow

            // 图片/占位区：左右滑动查看多张照片
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(RoundedCornerShape(Spacing.standard)),
                contentAlignment = Alignment.TopStart
            ) {
                // With photos the box holds the pager plus its overlays. Without photos it holds a
                // static placeholder. The add button further down is outside this branch, so it
                // appears in both cases.
                if (photos.isNotEmpty()) {
                    // 使用水平分页器支持多图查看
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxSize()
                    ) { page ->
                        val path = photos.getOrNull(page)
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // getOrNull returns null only for a page index outside the photo list,
                            // and that case falls through to the load-failure text.
                            if (path != null) {
                                val context = LocalContext.current
                                // Stored paths are relative, so they are resolved through AppFiles
                                // both for loading and for the path handed to LargeImageScreen
                                // when the image is tapped.
                                AsyncImage(
                                    model = ImageRequest.Builder(context)
                                        .data(AppFiles.resolveRelative(path))
                                        .crossfade(true)
                                        .build(),
                                    contentDescription = "位置照片-$page",
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clickable { navigator.push(LargeImageScreen(AppFiles.resolveRelative(path).path)) },
                                    contentScale = ContentScale.Crop
                                )
                            } else {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(AppColors.swatch16, RoundedCornerShape(Spacing.standard)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = "图片加载失败",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                            // Each page gets its own delete button, so the index removed is the
                            // page it sits on, not pagerState.currentPage.
                            if (editable) {
                                IconButton(
                                    onClick = {
                                        val updated = photos.toMutableList().apply {
                                            // The list is rebuilt from the trimmed photos list, so
                                            // deleting also normalizes the stored string. For
                                            // example, ["a", "b", "c"] with page 1 becomes "a,c".
                                            // ["a"] with page 0 becomes empty, which is reported
                                            // as null rather than "".
                                            if (page in indices) {
                                                removeAt(page)
                                            }
                                        }
                                        val newPaths = if (updated.isEmpty()) null else updated.joinToString(",")
                                        LogUtil.logger.info("MediaInfoCard", "删除图片 index=$page -> $newPaths")
                                        onImageChanged(newPaths)
                                    },
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(8.dp)
                                        .size(32.dp)
                                ) {
                                    // Translucent black circle behind the white icon, which keeps
                                    // it visible over light photos.
                                    Box(
                                        modifier = Modifier
                                            .size(28.dp)
                                            .clip(CircleShape)
                                            .background(Color.Black.copy(alpha = 0.45f)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.Delete,
                                            contentDescription = "删除图片",
                                            tint = Color.White,
                                            modifier = Modifier.size(16.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // 分页指示器（仅多图时显示）
                    if (photos.size > 1) {
                        // Drawn after the pager inside the same Box, so the dots overlay the
                        // bottom centre of the image.
                        Row(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            repeat(photos.size) { index ->
                                val isActive = pagerState.currentPage == index
                                // Reading pagerState.currentPage makes the dots recompose on
                                // swipe. The active dot is 8dp in swatch1, and the others are 6dp
                                // swatch11 at 30% alpha.
                                Box(
                                    modifier = Modifier
                                        .padding(horizontal = 4.dp)
                                        .size(if (isActive) 8.dp else 6.dp)
                                        .clip(CircleShape)
                                        .background(
                                            if (isActive) {
                                                AppColors.swatch1
                                            } else {
                                                AppColors.swatch11.copy(alpha = 0.3f)
                                            }
                                        )
                                )
                            }
                        }
                    }
                } else {
                    // 无照片时的占位提示
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                AppColors.swatch16,
                                RoundedCornerShape(Spacing.standard)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Shown only when splitPhotos returned nothing, meaning the field is null,
                        // empty, or only commas and blanks.
                        Text(
                            text = "暂无照片",
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // Placed last in the Box, so the button draws above both the pager and the
                // placeholder.
                if (editable) {
                    // 悬浮添加按钮：无论是否已有照片都显示
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // onGloballyPositioned stores this button's window bounds in imageBounds.
                        // The menu below uses them as its anchor, shifted by -80dp x and 4dp y.
                        Box(
                            modifier = Modifier
                                .size(48.dp)
                                .clip(CircleShape)
                                .background(
                                    brush = Brush.linearGradient(
                                        colors = listOf(
                                            Color(0xFF6BDE67),
                                            Color(0xFF4CD964)
                                        )
                                    )
                                )
                                .clickable { imageMenuExpanded = true }
                                .onGloballyPositioned { coord ->
                                    imageBounds = coord.boundsInWindow()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                painter = painterResource(Drawables.takeCameraIcon.value),
                                contentDescription = "添加/更换",
                                modifier = Modifier.size(28.dp),
                                tint = Color.White
                            )
                        }
                    }

                    // 锚定在按钮附近的图片来源选择菜单
                    ImageSourceAnchorMenu(
                        visible = imageMenuExpanded,
                        onDismiss = { imageMenuExpanded = false },
                        onCameraClick = {
                            scope.launch {
                                // The menu is closed before the picker is awaited, so it does not
                                // stay open behind the camera or gallery.
                                imageMenuExpanded = false
                                // The result is treated as absent when it is null or blank, for
                                // example after a cancelled capture, and nothing is reported in
                                // that case.
                                val path = AppImagePicker.takePhotoToSandbox(AppFiles.getItemImageDir(), "LocationPhoto")
                                LogUtil.logger.debug("Product", "LocationPhoto camera: $path")
                                if (!path.isNullOrBlank()) {
                                    // mergePhotos appends to the photos list captured at the last
                                    // recomposition. With ["a", "b"] and a new "c", the caller
                                    // receives "a,b,c".
                                    onImageChanged(mergePhotos(photos, path))
                                }
                            }
                        },
                        onGalleryClick = {
                            scope.launch {
                                imageMenuExpanded = false
                                // Gallery path that mirrors the camera flow. The file is copied
                                // into the item image directory under the "LocationPhoto" name
                                // before its path is returned.
                                val path = AppImagePicker.pickImageToSandbox(AppFiles.getItemImageDir(), "LocationPhoto")
                                LogUtil.logger.debug("Product", "LocationPhoto gallery: $path")
                                if (!path.isNullOrBlank()) {
                                    // Same append as the camera branch. Picking the same image
                                    // again adds another entry, because no de-duplication is done.
                                    onImageChanged(mergePhotos(photos, path))
                                }
                            }
                        },
                        anchorBounds = imageBounds,
                        offset = DpOffset(x = (-80).dp, y = 4.dp)
                    )
                }
            }
        }
    }
}

/**
 * 将逗号拼接的路径串解析为路径列表，方便分页渲染。
 */
private fun splitPhotos(locationPath: String?): List<String> {
    // A null input short-circuits through the safe calls to an empty list. Splitting "" yields
    // [""], which the blank filter also reduces to an empty list.
    return locationPath
        ?.split(",")
        ?.map { it.trim() }
        ?.filter { it.isNotBlank() }
        ?: emptyList()
}

/**
 * 将新增的路径追加到当前路径列表中，并以逗号拼接，方便原有字段存储多图。
 */
private fun mergePhotos(current: List<String>, newPath: String): String {
    // Appends without trimming or de-duplicating and joins with commas. For example, an empty list
    // plus "x" gives "x", and ["a"] plus "x" gives "a,x". The result is logged before it is
    // returned.
    return current.toMutableList().apply { add(newPath) }.joinToString(",").also {
        LogUtil.logger.info("MediaInfoCard", "合并图片 -> $it")
    }
}
