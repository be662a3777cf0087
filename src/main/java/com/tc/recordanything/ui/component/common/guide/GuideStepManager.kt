/*
 * Lays a step-by-step guide over a screen. Target composables call guidedAnchor, which writes
 * their root-relative bounds into a GuideState and removes them when they leave composition.
 * GuideHost puts GuideOverlay above the content. For the current step, the overlay reads that
 * step's anchor rect, pads it and animates it through an AnimatedRect. It then cuts the rect out
 * of a dimmed offscreen canvas with drawHighlight and places a tooltip at a position chosen by
 * resolvePlacement and then computeTooltipOffset. The tooltip's measured size feeds back into that
 * offset on the next pass, and its buttons page through the step or call GuideState.next()/stop().
 */
package com.tc.recordanything.ui.component.common.guide

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalDensity
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * 指定された座標/大きさ/配置方式に基づいて、吹き出しが表示されるオフセット位置を計算し、画面外にはみ出さないようクランプする。
 *
 * @param placement 希望する表示位置
 * @param rect 高亮区域（アンカー＋余白）の矩形
 * @param tooltipSize 吹き出しのサイズ
 * @param gap 吹き出しとアンカー間の隙間
 * @param containerWidth 可用領域の幅
 * @param containerHeight 可用領域の高さ
 * @return クランプ後の吹き出し表示オフセット
 */
private fun computeTooltipOffset(
    placement: TooltipPlacement,
    rect: Rect,
    tooltipSize: IntSize,
    gap: Float,
    containerWidth: Float,
    containerHeight: Float
): IntOffset {
    // tooltipSize is IntSize.Zero until the tooltip's onSizeChanged reports. On that first pass
    // the tooltip is positioned as if it were a single point.
    val tooltipW = tooltipSize.width
    val tooltipH = tooltipSize.height
    val anchorCenterX = rect.left + (rect.right - rect.left) / 2f
    val anchorCenterY = rect.top + (rect.bottom - rect.top) / 2f

    // Top, Bottom and Auto centre the tooltip horizontally on the rect. Start puts its right edge
    // gap px left of the rect, and End puts its left edge gap px right of it. Example: rect left
    // 100, right 300, tooltip 120 wide gives 200 - 60 = 140.
    val offsetX = when (placement) {
        TooltipPlacement.Top -> anchorCenterX - tooltipW / 2f
        TooltipPlacement.Bottom -> anchorCenterX - tooltipW / 2f
        TooltipPlacement.Start -> rect.left - tooltipW - gap
        TooltipPlacement.End -> rect.right + gap
        TooltipPlacement.Auto -> anchorCenterX - tooltipW / 2f
    }
    // Top puts the bottom edge gap px above the rect, and Bottom and Auto put the top edge gap px
    // below it. Start and End centre the tooltip vertically on the rect.
    val offsetY = when (placement) {
        TooltipPlacement.Top -> rect.top - tooltipH - gap
        TooltipPlacement.Bottom -> rect.bottom + gap
        TooltipPlacement.Start -> anchorCenterY - tooltipH / 2f
        TooltipPlacement.End -> anchorCenterY - tooltipH / 2f
        TooltipPlacement.Auto -> rect.bottom + gap
    }

    // maxOf keeps the left edge at or past 0, then minOf pulls the right edge inside the
    // container. Example: container 400, tooltip 150, offsetX 320 gives min(320, 250) = 250. If
    // the tooltip is wider than the container, the minOf bound is negative and wins, so the left
    // edge sits off-screen.
    val clampedX = minOf(maxOf(0f, offsetX), containerWidth - tooltipW)
    val clampedY = minOf(maxOf(0f, offsetY), containerHeight - tooltipH)
    // The float offsets are rounded to whole pixels because Modifier.offset takes an IntOffset.
    return IntOffset(clampedX.roundToInt(), clampedY.roundToInt())
}

/**
 * 高亮形状（：矩形/角丸矩形/円）をキャンバスに描画し、外周に可視の境界線を追加する。
 *
 * @param step 現在のステップ
 * @param rect 平滑動画で算出された高亮矩形
 * @param density 画面密度
 */
private fun DrawScope.drawHighlight(
    step: GuideStep,
    rect: Rect,
    density: Density,
) {
    // rect is already in canvas coordinates, because the caller shifts it by -statusTop, and it
    // already includes the step's padding.
    val padLeft = rect.left
    val padTop = rect.top
    val padRight = rect.right
    val padBottom = rect.bottom
    val olBorderColor = Color(0xFFFF9800) // 橙系統（增加可見性）
    // A Stroke is centred on the shape's edge, so half of this width falls inside the cut-out
    // hole.
    val strokeWidth = with(density) { 3.dp.toPx() }

    // Each shape is drawn twice. The BlendMode.Clear pass erases the scrim pixels drawn earlier on
    // the same canvas, and this only works because the caller's layer is Offscreen. The outline
    // comes after the clear so that the clear does not erase it.
    when (val shape = step.shape) {
        is GuideShape.Circle -> {
            // The radius is taken from the larger side. Example: an 80x40 rect gives radius 40, so
            // the circle covers the whole rect and reaches past it on the shorter axis.
            val radius =
                maxOf(padRight - padLeft, padBottom - padTop) / 2f
            val cx = padLeft + (padRight - padLeft) / 2f
            val cy = padTop + (padBottom - padTop) / 2f
            drawCircle(
                color = Color.Transparent,
                radius = radius,
                center = Offset(cx, cy),
                blendMode = BlendMode.Clear
            )
            drawCircle(
                color = olBorderColor,
                radius = radius,
                center = Offset(cx, cy),
                style = Stroke(width = strokeWidth)
            )
        }

        // GuideShape.Rect has no `is`, so it is matched by equality rather than by type.
        GuideShape.Rect -> {
            drawRect(
                color = Color.Transparent,
                topLeft = Offset(padLeft, padTop),
                size = Size(padRight - padLeft, padBottom - padTop),
                blendMode = BlendMode.Clear
            )
            drawRect(
                color = olBorderColor,
                topLeft = Offset(padLeft, padTop),
                size = Size(padRight - padLeft, padBottom - padTop),
                style = Stroke(width = strokeWidth)
            )
        }

        is GuideShape.RoundedRect -> {
            // The dp corner is converted with the density passed in, so the hole and its outline
            // share the same pixel radius.
            val corner = with(density) { shape.corner.toPx() }
            val cornerRadius = CornerRadius(corner, corner)
            drawRoundRect(
                color = Color.Transparent,
                topLeft = Offset(padLeft, padTop),
                size = Size(padRight - padLeft, padBottom - padTop),
                cornerRadius = cornerRadius,
                blendMode = BlendMode.Clear
            )
            drawRoundRect(
                color = olBorderColor,
                topLeft = Offset(padLeft, padTop),
                size = Size(padRight - padLeft, padBottom - padTop),
                cornerRadius = cornerRadius,
                style = Stroke(width = strokeWidth)
            )
        }
    }
}

/**
 * 破棄時に指定IDのアンカーを GuideState から解除する DisposableEffect を登録する。
 * 通常は guidedAnchor から利用する。
 *
 * @param modifier 適用対象の Modifier
 * @param anchorId アンカーのキー（重複不可）
 * @param guideState 高亮区域を収集・参照する GuideState
 * @return 受け取った modifier をそのまま返す
 */
@Composable
private fun guideAnchorDisposer(
    modifier: Modifier,
    anchorId: String,
    guideState: GuideState
): Modifier{
    // Keying on anchorId and guideState means that changing either runs the old onDispose first,
    // which removes the old id before the new effect is set up.
    DisposableEffect(anchorId, guideState) {
        onDispose {
            // 片付け: アンカーのUI破棄時に矩形を解除
            guideState.removeAnchor(anchorId)
        }
    }
    // The modifier comes back unchanged. This function only exists to place the DisposableEffect
    // in the caller's composition.
    return modifier
}

@Composable
private fun CloseButton(onClick: () -> Unit) {
    // In GuideOverlay this button receives the tooltip's onClose, which calls state.stop().
    TextButton(
        onClick = onClick,
        colors = ButtonDefaults.textButtonColors(
            contentColor = Color(0xFF666666),
        )
    ) {
        Text(
            "スキップ",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * 対象Composableの位置/大きさを GuideState に登録する修飾子。
 *
 * - 内部で Modifier.onGloballyPositioned を適用し、root 基準の Rect を記録します。
 * - 同時に guideAnchor のクリーンアップ登録(guideAnchorDisposer)も適用されます。
 *
 * 制約:
 * - 複数の GuideHost を重ねる場合、anchorId は全ホスト・全レイヤ一意であること。
 * - この修飾子はオーバーレイ座標系 **root(Window)** における矩形を収集します。
 * - GuideHost を Dialog/BottomSheet などの独自ウィンドウへ描く場合、その内部での座標と Host のオーバーレイ座標は一致しません。
 * 　HostをDialog内に配置 or ダイアログのルートに合わせた GuideState を別途用意する等の対応が必要です。
 *
 * @param id 登録用のアンカーID（一意）
 * @param state 矩形登録先の GuideState
 */
@Composable
fun Modifier.guidedAnchor(
    id: String,
    state: GuideState
): Modifier = this
    .then(
        Modifier.onGloballyPositioned { coordinates ->
            // onGloballyPositionedを使用しboundsInRootを取得することで、
            // GuideOverlayのRootがWindow(ダイアログやボトムシートで使用する場合、Window -> ダイアログなどの角丸で座標系がズレる)
            // のため、boundsInRootを使用して正しい位置を取得
            state.putAnchor(id, coordinates.boundsInRoot())
        }
            .then(guideAnchorDisposer(Modifier, id, state))
    )

/**
 * ガイド機能のルートホスト。
 *
 * 流程:
 * 1) 画面最下層に content を描画
 * 2) 最前面に GuideOverlay を半透明で重ねる（スクリム/スポットライト/吹き出し）
 *
 * 連携:
 * - ガイド対象のアンカーは [guidedAnchor] で GuideState に登録。
 * - ステップ操作は GuideState.next()/stop() を呼び出し。
 *
 * 注意:
 * - 複数ホストを重ねる場合 anchorId は一意に。
 *
 * @param state ステップ進行状態を保持/更新する GuideState
 * @param modifier アプリ本体に適用するルート Modifier（追加パディングなど）
 * @param config ガイドUIの見た目/挙動の設定（省略可）
 * @param content ガイド対象を含む画面本体の内容
 */
@Composable
fun GuideHost(
    state: GuideState,
    modifier: Modifier = Modifier,
    config: GuideConfig = GuideConfig(),
    content: @Composable () -> Unit
) {
    // content is composed first and the overlay second, so the overlay is drawn on top and is
    // hit-tested first for touches.
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        // 本体UI
        content()
        // ガイドOverlay
        GuideOverlay(state, config)
    }
}

/**
 * ハイライト矩形の補間用 AnimatedRect を remember する。
 */
@Composable
fun rememberAnimatedRect(): AnimatedRect =
    remember { AnimatedRect() }

/**
 * GuideState を remember する。
 */
@Composable
fun rememberGuideState(): GuideState =
    remember { GuideState() }

/**
 * ガイドUIのオーバーレイ本体。
 *
 * 主に以下を順に描画します:
 * 1) スクリム(背景の薄暗転)の全面描画（Offscreen レイヤにて Clear で穴を開ける）
 * 2) ハイライター（対象枠の四角/角丸/円 / Clear でくり抜き + 外周線）
 * 3) 吹き出し（テキスト説明 / 進捗ドット / 次へボタン / スキップ(×)）
 *
 * アンカー未検出時の挙動:
 * - MissingAnchorPolicy.Wait: スクリム + 待機カードを表示
 * - MissingAnchorPolicy.Skip: 次ステップへ自動スキップ
 * - MissingAnchorPolicy.Stop: 自動的にガイドを終了
 *
 * 注意:
 * - compositingStrategy = Offscreen を指定しないと arbigous な黒抜けが起きる場合あり。
 * - 吹き出しはアンカーの周辺/パディングを考慮して画面内にクランプ配置。
 *
 * @param state ガイド進行状態
 * @param config ガイドUI設定（アニメ/間隔など）
 */
@Composable
fun GuideOverlay(
    state: GuideState,
    config: GuideConfig = GuideConfig()
) {
    // Nothing is composed while the guide is hidden or has no current step, so none of the effects
    // below exist in that state.
    if (!state.visible) return
    val currentStep = state.currentStep ?: return

    val density = LocalDensity.current
    // The system bar insets are converted to px. The top inset shifts the canvas down, and the top
    // and bottom insets together shorten the scrim.
    val statusTop = with(density) { WindowInsets.systemBars.getTop(this) }.toFloat()
    val statusBottom = with(density) { WindowInsets.systemBars.getBottom(this) }.toFloat()

    // The lookup is null until the target has reported its position, or after its disposer has
    // removed it.
    val anchorInfo: AnchorInfo? = state.anchors[currentStep.anchorId]

    // オーバーレイ全体のフェードイン
    val overlayAlpha = remember { Animatable(0f) }
    // overlayAlpha is remembered at 0 and animates to 1 with config.overlayEnter when the overlay
    // first composes with a step.
    LaunchedEffect(key1 = state.visible){
        if (state.visible) {
            overlayAlpha.animateTo(1f, config.overlayEnter)
        } else {
            overlayAlpha.snapTo(0f)
        }
    }

    // BoxWithConstraints provides the overlay's max size, which the placement and clamping steps
    // below need.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            // スクリム合成のため Offscreen を有効化（BlendMode.Clear を確実に効かせる）
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            // アクセシビリティ向けのセマンティクス
            .semantics {
                // A Polite live region lets accessibility services announce changes without
                // interrupting the current speech.
                liveRegion = LiveRegionMode.Polite
                contentDescription = "新手引导"
            }
            .alphaModifier(overlayAlpha.value)
    ){
        // These sizes cover the whole overlay, including the system bar areas, and are used for
        // both auto placement and clamping.
        val containerWPx = constraints.maxWidth.toFloat()
        val containerHPx = constraints.maxHeight.toFloat()

        // アンカー未検出時の代替表示
        if (anchorInfo == null) {
            when (config.missingAnchorPolicy) {
                // Wait shows a full-screen dim and a card whose button calls stop(). Returning
                // from the lambda means no highlight and no tooltip are composed on this pass.
                MissingAnchorPolicy.Wait -> {
                    // 薄暗いスクリムを全面に描いて「指引カード」を上に出す（アンカー無しでも体験継続）
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.45f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Card(
                            modifier = Modifier.padding(24.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surface
                            )
                        ) {
                            Column(
                                modifier = Modifier
                                    .padding(20.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = "未找到引导UI的位置…",
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = MaterialTheme.colorScheme.onSurface
                                )
                                Spacer(Modifier.height(12.dp))
                                Button(
                                    onClick = {
                                        // ガイドを終了する
                                        state.stop()
                                    },
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(0xFFB4CAA3),
                                        contentColor = Color.White
                                    )
                                ) {
                                    Text(text = "スキップ")
                                }
                            }
                        }
                    }
                    return@BoxWithConstraints
                }

                // The effect is keyed on stepIndex, so next() runs once per step index. If the
                // following step's anchor is also missing, the changed index runs the effect again
                // and keeps moving forward.
                MissingAnchorPolicy.Skip -> {
                    // 自動で次ステップ（LaunchedEffectで副作用）
                    LaunchedEffect(key1 = state.stepIndex) {
                        state.next()
                    }
                    return@BoxWithConstraints
                }

                // Stop is keyed on stepIndex as well, so stop() is called once for the step whose
                // anchor is missing.
                MissingAnchorPolicy.Stop -> {
                    // 自動的にガイドを終了
                    LaunchedEffect(key1 = state.stepIndex) {
                        state.stop()
                    }
                    return@BoxWithConstraints
                }
            }
        }

        // 3) 対象を囲むハイライター枠
        val pad = with(density) { currentStep.padding.toPx() }
        // The rect grows by the step padding on every side. Example: anchor 50,200,150,240 with
        // 8.dp at density 2 (16 px) gives 34,184,166,256.
        val targetRect = Rect(
            left = anchorInfo.rect.left - pad,
            top = anchorInfo.rect.top - pad,
            right = anchorInfo.rect.right + pad,
            bottom = anchorInfo.rect.bottom + pad
        )

        // ハイライターの補間矩形（アニメーション中も滑らかに）
        val animHighlightRect = rememberAnimatedRect()
        // One effect restarts when the anchor id changes and the other when the padded rect's
        // value changes. Each restart cancels the running animation and animates from the current
        // interpolated rect.
        LaunchedEffect(key1 = currentStep.anchorId) {
            animHighlightRect.animateTo(targetRect, config.holeMove)
        }
        // 矩形自体が変化した場合も追従する
        LaunchedEffect(key1 = targetRect) {
            animHighlightRect.animateTo(targetRect, config.holeMove)
        }

        // This value is read during composition for drawing and placement. isInsideTarget reads
        // the rect again at tap time, so taps match the rect while it is moving.
        val animatedRect = animHighlightRect.toRect()
        // The scrim alpha follows the fade-in. Example: scrimAlpha 0.6 with overlayAlpha 0.5 gives
        // a colour alpha of 0.3.
        val scrimBrush = config.scrimColor.copy(alpha = config.scrimAlpha * overlayAlpha.value)
        // タップ位置がハイライト矩形内かを判定
        // The rect is read at tap time, and moved into the canvas' coordinates, which the layer
        // shifts down by the status-bar inset.
        val isInsideTarget: (Offset) -> Boolean = { offset ->
            val tapRect = animHighlightRect.toRect().translate(0f, -statusTop)
            offset.x in tapRect.left..tapRect.right &&
                    offset.y in tapRect.top..tapRect.bottom
        }
        // スクリム(ドロップレイヤ)
        Canvas(
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    // clip keeps drawing inside the layer bounds. translationY moves the whole
                    // canvas, and its pointer coordinates, down by the status bar height.
                    clip = true
                    translationY = statusTop
                }
                .pointerInput(currentStep, state.stepIndex) {
                    // Restarting on currentStep and stepIndex rebuilds the detector, so the tap
                    // lambda always refers to the step on screen.
                    detectTapGestures { offset ->
                        // ターゲット外のタップはここで止め、ターゲット内のタップで次へ進める
                        if (isInsideTarget(offset) && state.currentStep == currentStep) {
                            state.next()
                        }
                    }
                }
        ){

            // システムバーを除いた領域に背景スクリム
            drawRect(
                color = scrimBrush,
                topLeft = Offset.Zero,
                size = Size(size.width, size.height - statusTop - statusBottom)
            )

            // 高亮区域をスクリムからcut out + 縁取り線
            drawHighlight(
                currentStep,
                animatedRect.translate(0f, -statusTop),
                density = density,
            )
        }

        // 吹き出し（レイアウトサイズを測って正確に早期クランプ）
        var tooltipSize by remember(state.stepIndex, currentStep) { mutableStateOf(IntSize.Zero) }
        val gapPx = with(receiver = density) { config.tooltipMargin.toPx() }
        // Placement uses the animated rect, so an Auto choice can switch while the highlight is
        // moving.
        val adjustedPlacement = resolvePlacement(
            placement = currentStep.placement,
            containerWidth = containerWPx,
            containerHeight = containerHPx,
            anchorRect = animatedRect,
            minSpacing = config.autoPlacementMinSpacePx
        )

        // 計算したクランプ済みオフセットを直接使用
        val calculatedOffset = computeTooltipOffset(
            placement = adjustedPlacement,
            rect = animatedRect,
            tooltipSize = tooltipSize,
            gap = gapPx,
            containerWidth = containerWPx,
            containerHeight = containerHPx
        )

        // The lambda form of offset applies the value at placement. onSizeChanged reports the
        // box's measured size, which includes the tooltip's transparent outer padding.
        Box(
            modifier = Modifier
                .offset { calculatedOffset }
                .onSizeChanged { tooltipSize = it }
        ) {
            GuideTooltip(
                ui = config,
                step = currentStep,
                guideState = state,
                onNext = { state.next() },
                onClose = { state.stop() },
            )
        }
    }
}

/**
 * 吹き出しの配置を決定する。Auto の場合は空きスペースから推論する
 * （下 → 上 → 左右の広い側の順に判定）。
 *
 * @param placement 希望配置（Auto の場合は空きスペースから推論）
 * @param containerWidth 画面幅
 * @param containerHeight 画面高さ
 * @param anchorRect 補間後のハイライト矩形
 * @param minSpacing 吹き出しを上下に置くために必要な最低隙間[px]
 * @return 実際に適用する TooltipPlacement
 */
private fun resolvePlacement(
    placement: TooltipPlacement,
    containerWidth: Float,
    containerHeight: Float,
    anchorRect: Rect,
    minSpacing: Float
): TooltipPlacement {
    // An explicit placement is kept even when there is no room for it; computeTooltipOffset only
    // clamps the result.
    if (placement != TooltipPlacement.Auto) return placement

    val spaceTop = anchorRect.top
    val spaceBottom = containerHeight - anchorRect.bottom
    val spaceStart = anchorRect.left
    val spaceEnd = containerWidth - anchorRect.right

    // Example: container height 800, anchor top 600, bottom 700, minSpacing 150. Space below is
    // 100, which is under 150, and space above is 600, so the result is Top. When the start and
    // end spaces are equal, End wins.
    return when {
        spaceBottom >= minSpacing -> TooltipPlacement.Bottom
        spaceTop >= minSpacing -> TooltipPlacement.Top
        spaceEnd >= spaceStart -> TooltipPlacement.End
        else -> TooltipPlacement.Start
    }
}

/**
 * 吹き出し（テキスト + 画像 / インジケータ / 次へボタン / スキップ）。
 *
 * 表示領域を Pager で切り替え、下部に共通のドット + ボタン行を配置。
 * ボタンは「次ページ → 次ステップ」の流れ制御を担います。
 *
 * 注意:
 * - singleContent 指定時は Pager は使わず単一コンテンツを描画します。
 *
 * @param ui ガイドUI設定
 * @param step 現在のステップ（テキスト、ページなどを含む）
 * @param guideState ステップ進行状態を保持/更新する GuideState
 * @param onNext 次へ押下時のコールバック
 * @param onClose スキップ（×）押下時のコールバック
 */
@Composable
private fun GuideTooltip(
    ui: GuideConfig,
    step: GuideStep,
    guideState: GuideState,
    onNext: () -> Unit,
    onClose: () -> Unit,
) {
    // 表示するページ一覧（単一コンテンツ指定時は空、ページ未指定時は既定ページ）
    val pages = remember(step) {
        // With singleContent the list is empty, so the pager has no pages and the content block is
        // drawn instead.
        if (step.singleContent != null) {
            emptyList<GuidePage>()
        } else {
            // A step with no pages gets one built-in placeholder page.
            step.pages.ifEmpty {
                listOf(
                    GuidePage(
                        "功能小贴士",
                        "这里可以自定义引导内容，用 GuideStep.pages 传入即可。"
                    )
                )
            }
        }
    }
    // pageCount is a lambda, so the pager reads the current size of pages.
    val pagerState =
        rememberPagerState(
            pageCount = { pages.size }
        )
    val scope = rememberCoroutineScope()
    // 現在ページをコントローラへ同期しつつ、最終ページかを判定
    val isLastPage by remember(pages, pagerState) {
        // Each time this recomputes, it also copies the pager's page into guideState.pageIndex.
        // With empty pages, lastIndex is -1, so isLastPage is false.
        derivedStateOf {
            guideState.pageIndex = pagerState.currentPage
            pagerState.currentPage == pages.lastIndex
        }
    }
    // The step is the last one when stepIndex equals steps.lastIndex.
    val isLastStep by remember(guideState) {
        derivedStateOf { guideState.stepIndex == guideState.steps.lastIndex }
    }
    val nextLabelState by remember(key1 = isLastStep, key2 = isLastPage) {
        // Example: three pages on a step that is not last show 继续 on pages 0 and 1 and 下一步 on page
        // 2. With singleContent, pages is empty and isLastPage is false, so the last branch is
        // used.
        derivedStateOf {
            if (isLastStep && isLastPage) {
                // ガイド全体を閉じる
                "开始体验"
            } else if( pages.size == 1) {
                // 1ページのみの場合は、次のステップへ
                "下一步"
            } else if ( isLastPage ) {
                // isLastStepはfalseであることが確定しているので、次のステップへ
                "下一步"
            } else {
                "继续"
            }
        }
    }
    // ステップが変わったら先頭ページへ戻す
    LaunchedEffect(key1 = guideState.stepIndex) {
        // Each new step starts its pager at page 0, and the pageIndex sync above follows that
        // change.
        pagerState.scrollToPage(0)
    }
    val brush = rememberMacaronBrush()
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // visible flips to true after the first composition, so alpha animates from 0 and scale
        // from 0.9 up to 1. This happens when the tooltip enters composition; a step change that
        // keeps it composed does not replay it.
        visible = true
    }
    val tooltipAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(300)
    )
    val tooltipScale by animateFloatAsState(
        targetValue = if (visible) 1f else 0.9f,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 400f)
    )
    // These debug lines run on every recomposition of the tooltip.
    LogUtil.debug("GuideStep", "pages.size: ${pages.size}")
    LogUtil.debug("GuideStep", "state currentStepIndex: ${guideState.stepIndex}")
    LogUtil.debug("GuideStep", "state currentPageIndex: ${guideState.pageIndex}")
    LogUtil.debug("GuideStep", "isLastStep: $isLastStep")
    LogUtil.debug("GuideStep", "isLastPage: $isLastPage")

    Surface(
        modifier = Modifier
            .graphicsLayer {
                // graphicsLayer scale and alpha change only how the tooltip is drawn. Layout size
                // is unaffected, so the measured size used for clamping is the full size even
                // during the scale-in.
                scaleX = tooltipScale
                scaleY = tooltipScale
                alpha = tooltipAlpha
            }
            .widthIn(ui.tooltipMinWidth, ui.tooltipMaxWidth)
            .padding(16.dp),
        shape = RoundedCornerShape(24.dp),
        color = Color(0xFFFCFDFD),
        tonalElevation = 2.dp,
        shadowElevation = 20.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    20.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (step.singleContent != null) {
                Box (
                    modifier = Modifier
                        .padding(bottom = 16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    step.singleContent.invoke()
                }
            } else {
                // Each pager page draws pages[index] with PageContent.
                HorizontalPager(state = pagerState,
                    pageSpacing = 12.dp) { index ->
                    // 各ページの描画
                    PageContent(page = pages[index])
                }
                Spacer(Modifier.height(12.dp))
                // インジケータ（複数ページの場合のみ）
                if (pages.size >1) {
                    PagerIndicator(
                        pagerState = pagerState,
                        brush = brush
                    )
                    Spacer(Modifier.height(12.dp))
                }

            }
            // ナビゲーションボタン
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 左側にはスキップボタン
                CloseButton(onClick = onClose)
                // The same interactionSource drives both the click and the pressed state. Because
                // indication is null, the 0.96 scale is the only press feedback.
                val interactionSource = remember { MutableInteractionSource() }
                val pressed by interactionSource.collectIsPressedAsState()
                val scale by animateFloatAsState(
                    targetValue = if (pressed) 0.96f else 1f, // 軽微な縮み
                    animationSpec = spring(dampingRatio = 0.5f)
                )
                // 右側にはネクストボタン
                Box(
                    modifier = Modifier
                        .scale(scale)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFFFFA94D))
                        .clickable(
                            indication = null,
                            interactionSource = interactionSource
                        ) {
                            // The button pages forward while a multi-page step is not on its last
                            // page; otherwise it calls onNext. A single page or singleContent
                            // therefore advances the step on the first press.
                            if ((pages.size > 1) && !isLastPage) {
                                LogUtil.debug("GuideStep", "isLastPage: $isLastPage")
                                // 次ページに移動
                                scope.launch {
                                    // The click handler cannot suspend, so the scroll is launched
                                    // in the remembered scope. isLastPage then updates from
                                    // currentPage as the scroll settles.
                                    pagerState.animateScrollToPage(
                                        pagerState.currentPage + 1
                                    )
                                }
                            } else {
                                LogUtil.debug("GuideStep", "isLastStep: $isLastStep")
                                onNext()
                            }
                        }
                        .padding(horizontal = 24.dp, vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ){
                    Text(
                        text = nextLabelState,
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/**
 * インジケータ用のグラデーションブラシを remember する。
 */
@Composable
private fun rememberMacaronBrush(): Brush =
    remember {
        // The gradient is remembered once and reused for the current-page dot.
        Brush.horizontalGradient(
            listOf(
                Color(0xFF7BDCB2), // ミント
                Color(0xFFFFB6C1), // 浅桃
            )
        )
    }

/**
 * ページインジケータ（ドット列）
 * - 現在ページはグラデーションで強調（背景として焼き込み）
 */
@Composable
private fun PagerIndicator(
    pagerState: PagerState,
    brush: Brush,
) {
    // gap and height are plain Ints, and each use converts them to dp.
    val gap = 4
    val height = 6
    // With zero or one page no dots are drawn.
    if (pagerState.pageCount <= 1) return
    Row (
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) { // ページ数だけ繰り返し、
        // 現在ページはグラデーションで強調
        repeat(pagerState.pageCount) { index ->
            val isCurrentPage = index == pagerState.currentPage
            val color =
                when {
                    // Both current-page branches use the brush; every other dot gets the flat
                    // colour.
                    isCurrentPage && index == (pagerState.pageCount - 1) -> brush // 最終ページ
                    isCurrentPage  -> brush
                    else -> Color(0xFFCCCCCC)
                }
            // The current dot is 24dp wide and the others are 8dp.
            val size =
                if (isCurrentPage ) {
                    // 現在ページを強調
                    24.dp
                } else {
                    8.dp
                }
            val shape = RoundedCornerShape(3.dp)
            val dotModifier = Modifier
                .padding(horizontal = gap.dp)
                .size(
                    width = size,
                    height = height.dp
                )
                .clip(shape)
            // 背景を直接焼き込み
            val background = if (color is Brush) {
                // グラデーションの場合
                Modifier.background(color)
            } else {
                // 単色の場合
                Modifier.background(color = color as Color)
            }
            Box(
                modifier = dotModifier
                    .then(background)
                    .animateContentSize()
            )
        }
    }

}

/**
 * ページ単位のコンテンツ描画。
 */
@Composable
private fun PageContent(page: GuidePage) {
    // タイトル＆説明
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ){
        // The title and description come straight from the GuidePage.
        Text(
            text = page.title,
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            ),
            color = Color(0xFF333333)
        )
        Text(
            text = page.description,
            style = MaterialTheme.typography.bodyMedium
                .copy(
                    fontSize = 16.sp,
                    lineHeight = 20.sp
                ),
            color = Color(0xFF666666)
        )
        // オプションの画像
        page.image?.invoke()
    }
}

private fun Modifier.alphaModifier(alpha: Float): Modifier =
    this.graphicsLayer {
        // The alpha is clamped to 0..1. Example: an input of 1.05 becomes 1.
        this.alpha = alpha.coerceIn(0f, 1f)
    }
