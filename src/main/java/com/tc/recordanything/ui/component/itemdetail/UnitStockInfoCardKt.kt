/*
 * Renders an item's unit and stock card, where the user edits how many packages were bought and
 * how much one package holds, picks the package and usage units, and switches the record type.
 * UnitStockInfoCard owns the text state of both numeric fields and the open flags of the three
 * pickers, works out display values from the item, and hands them to UnitStockInfoCardContent as
 * values and setter lambdas. Keystrokes are filtered in the content lambdas and reported upward
 * only when they parse to an acceptable number. Blank or partial input is settled when a field
 * loses focus or its Done key fires. The preview panel draws three package boxes on a Canvas and
 * fills those below the entered quantity with the package capacity. ValueSection switches both
 * numeric fields between an outlined input with a unit chip and read-only text, depending on
 * isEditable.
 */
package com.tc.recordanything.ui.component.itemdetail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tc.recordanything.ui.component.common.LayerCard
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.guidedAnchor
import com.tc.recordanything.ui.component.common.pastelOutlinedTextFieldColors
import com.tc.recordanything.util.NumberFormatUtils
import com.tc.recordanything.util.log.LogUtil
import app.recordtype.ui.UseRecordTypeSelectionDialog
import app.resources.DrawableResourceScope
import app.resources.itemStorageIcon
import org.jetbrains.compose.resources.painterResource
import product.Item
import kotlin.collections.firstOrNull

/**
 * Shows a read-only number next to its unit. The row aligns its children at the bottom, so the
 * smaller unit text sits along the lower edge of the larger number. The number is held to one
 * line, and its size comes from adaptiveDisplayNumberStyle.
 */
@Composable
private fun ValueWithUnitText(
    value: String,
    unit: String
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            text = value,
            style = adaptiveDisplayNumberStyle(value),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
        Text(
            text = unit,
            style = MaterialTheme.typography.titleLarge.copy(
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

@Composable
private fun adaptiveDisplayNumberStyle(value: String): TextStyle {
    // Shrinks the font as the string grows so long values still fit on one line. For example,
    // "1234567" has length 7, so it falls to the 20sp branch and gets a 24sp line height, while
    // anything under 6 characters stays at 24sp.
    val fontSize = when {
        value.length >= 10 -> 16.sp
        value.length >= 8 -> 18.sp
        value.length >= 6 -> 20.sp
        else -> 24.sp
    }
    return MaterialTheme.typography.headlineMedium.copy(
        fontSize = fontSize,
        lineHeight = (fontSize.value + 4).sp
    )
}

/**
 * Gives input fields a fixed 16sp bold primary-coloured style with a 20sp line height, whatever
 * text is typed, so the text never outgrows the 44dp field height set in CompactValueInput.
 */
@Composable
private fun adaptiveInputNumberStyle(value: String): TextStyle {
    val fontSize = 16.sp
    return MaterialTheme.typography.headlineSmall.copy(
        fontSize = fontSize,
        lineHeight = (fontSize.value + 4).sp,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Picks the font for the number printed inside a package box, stepping down from 14sp to 8sp as
 * the string gets longer, since the boxes share one row. For example, "12.5" has length 4 and
 * keeps 14sp with a 16sp line height, while "123456789" drops to 8sp.
 */
@Composable
private fun adaptivePreviewNumberStyle(value: String): TextStyle {
    val fontSize = when {
        value.length >= 9 -> 8.sp
        value.length >= 7 -> 10.sp
        value.length >= 5 -> 12.sp
        else -> 14.sp
    }
    return MaterialTheme.typography.titleMedium.copy(
        fontSize = fontSize,
        lineHeight = (fontSize.value + 2).sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Draws one package box on a Canvas. When active, it overlays the capacity text in white on top of
 * the coloured lower band. Inactive boxes show only an outline in the second accent colour and no
 * text.
 */
@Composable
private fun CanvasPackageIllustration(
    quantityText: String,
    numberColor: Color,
    active: Boolean,
    modifier: Modifier = Modifier
) {
    // The colour of the outline and the divider depends only on active; the caller's numberColor
    // is used just for the filled band.
    val accentColor = if (active) {
        Color(0xFF575757)
    } else {
        Color(0xFFE7E7E7)
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawPackageIllustration(
                accentColor = accentColor,
                active = active,
                numberColor = numberColor
            )
        }
        if (active) {
            Box(
                modifier = Modifier.matchParentSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // This box covers the bottom 66% of the parent, so centring the text inside it
                // places the number below the middle of the box, over the band that starts under
                // the divider drawn by drawPackageIllustration.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.66f)
                        .align(Alignment.BottomCenter),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = quantityText,
                        style = adaptivePreviewNumberStyle(quantityText),
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * Every coordinate is a fraction of the canvas size, so the drawing scales with whatever size the
 * Box gets. On a 100 by 100 canvas, the stroke is 2.6 wide, the body spans x 10 to 90 and y 23 to
 * 95, the tab spans x 28 to 73 and y 5 to 17, and splitY is 23 + 72 × 0.34 = 47.48.
 */
private fun DrawScope.drawPackageIllustration(
    accentColor: Color,
    active: Boolean,
    numberColor: Color
) {
    val strokeWidth = size.width * 0.026f
    val left = size.width * 0.1f
    val right = size.width * 0.9f
    val top = size.height * 0.23f
    val bottom = size.height * 0.95f
    val tabTop = size.height * 0.05f
    val tabSideInset = size.height * 0.17f
    val tabLeft = size.width * 0.28f
    val tabRight = size.width * 0.73f
    // splitY sits 34% of the way down the body and divides the upper white part from the band that
    // is filled when the box is active.
    val splitY = top + (bottom - top) * 0.34f

    // The body outline starts at the left shoulder, climbs diagonally to the lid edge, runs
    // across, and then drops down the right side. In the 100 by 100 example, the left diagonal
    // goes from (10, 23) to (16, 17) and the right one from (84, 17) to (90, 23), because top -
    // tabSideInset is 6.
    val bodyPath = Path().apply {
        moveTo(left, top)
        lineTo(left + top - tabSideInset, tabSideInset)
        lineTo(left + top - tabSideInset, tabSideInset)
        lineTo(right - (top - tabSideInset), tabSideInset)
        lineTo(right, top)
        lineTo(right, bottom)
        lineTo(left, bottom)
        close()
    }
    // Each path is filled white before its outline is stroked, so the stroke is painted on top and
    // stays fully visible.
    drawPath(bodyPath, color = Color.White)
    drawPath(bodyPath, color = accentColor, style = Stroke(width = strokeWidth))

    // The tab is drawn after the body, so its white fill and outline lie over the body where the
    // two meet along y = tabSideInset.
    val tabPath = Path().apply {
        moveTo(tabLeft, tabTop)
        lineTo(tabRight, tabTop)
        lineTo(tabRight, tabSideInset)
        lineTo(tabLeft, tabSideInset)
        close()
    }
    drawPath(tabPath, color = Color.White)
    drawPath(tabPath, color = accentColor, style = Stroke(width = strokeWidth))

    // Only active boxes get the band. The rectangle is inset by one stroke width on the left,
    // right and bottom so it stays inside the body outline, and the divider is drawn afterwards so
    // it covers the band's top edge. In the example, the band runs from x 12.6 to 87.4 and from y
    // 47.48 to 92.4.
    if (active) {
        drawRect(
            color = numberColor,
            topLeft = Offset(left + strokeWidth, splitY),
            size = Size(right - left - strokeWidth * 2, bottom - splitY - strokeWidth)
        )
        drawLine(
            color = accentColor,
            start = Offset(left + strokeWidth, splitY),
            end = Offset(right - strokeWidth, splitY),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )
    }

    // Side creases from the lid corners down to the body shoulders.
    drawLine(
        color = accentColor,
        start = Offset(left + top - tabSideInset, tabSideInset),
        end = Offset(left, top),
        strokeWidth = strokeWidth
    )
    drawLine(
        color = accentColor,
        start = Offset(right - (top - tabSideInset), tabSideInset),
        end = Offset(right, top),
        strokeWidth = strokeWidth
    )
}

/**
 * Builds a single-line field from BasicTextField with the outlined Material decoration, so it can
 * be 44dp tall with only 4dp of horizontal padding. The same interactionSource goes to the field,
 * the decoration and the container, so the outline reacts to the field's focus. The IME shows a
 * Done key whose action calls onDone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CompactValueInput(
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle
) {
    // Remembered so the interaction source survives recomposition; a fresh one on each pass would
    // lose the interactions the outline reads.
    val interactionSource = remember { MutableInteractionSource() }
    
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.height(44.dp),
        readOnly = false,
        textStyle = textStyle.copy(textAlign = TextAlign.Center),
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = { onDone() }
        ),
        singleLine = true,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = false,
                colors = pastelOutlinedTextFieldColors(),
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                container = {
                    OutlinedTextFieldDefaults.ContainerBox(
                        enabled = true,
                        isError = false,
                        interactionSource = interactionSource,
                        colors = pastelOutlinedTextFieldColors(),
                        shape = RoundedCornerShape(8.dp)
                    )
                }
            )
        }
    )
}

/**
 * Commits a typed rate. It turns blank text, "." and a trailing dot into parseable text, falls
 * back to 1.0 for anything non-positive or unparseable, reports the result through the callback,
 * and returns it formatted for the field.
 */
private fun normalizeRateInput(
    rawValue: String,
    onUnitConversionRateChanged: (Double) -> Unit
): String {
    val normalizedInput = when {
        // For example, "" and "." become "1", "2." becomes "2.0", and "0.5" passes through
        // unchanged.
        rawValue.isBlank() || rawValue == "." -> "1"
        rawValue.contains(".") -> if (rawValue.endsWith(".")) "${rawValue}0" else rawValue
        else -> rawValue
    }
    // Zero, negatives and text such as "-" all end at 1.0, so the callback always receives a
    // positive rate. For instance, "0" parses to 0.0, fails the check and yields 1.0.
    val rate = normalizedInput.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0
    // The callback runs on every commit, even when the rate has not changed.
    onUnitConversionRateChanged(rate)
    LogUtil.logger.debug("Product", "normalizeRateInput: ${NumberFormatUtils.formatDecimal(rate)}")
    // Callers write the returned string back into the field, so after Done or focus loss the field
    // shows the formatted value rather than what was typed.
    return NumberFormatUtils.formatDecimal(rate)
}

/**
 * Wraps the preview content in a rounded, lightly tinted surface and fixes the band colour used
 * inside active package boxes.
 */
@Composable
private fun PackagePreviewPanel(
    modifier: Modifier = Modifier,
    quantityUnitLabel: String,
    displayUsageUnit: String,
    packageCapacityLabel: String,
    packagePreviewText: String,
    packageQuantityText: String,
    packageQuantity: Int,
    isEditable: Boolean,
    onPackageQtyChanged: (String) -> Unit,
    onRateComplete: () -> Unit,
    onRateFocusChanged: (FocusState) -> Unit,
    guideState: GuideState?,
    onQuantityUnitClick: () -> Unit
) {
    // This colour is passed down as accentColor to PackagePreviewPanelContent but reaches
    // CanvasPackageIllustration as numberColor, the band fill; the box outlines use their own
    // colours.
    val numberColor = Color(0xFF86E4FF)
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.12f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
    ) {
        PackagePreviewPanelContent(
            packageCapacityLabel = packageCapacityLabel,
            isEditable = isEditable,
            packageQuantityText = packageQuantityText,
            displayUsageUnit = displayUsageUnit,
            onRateFocusChanged = onRateFocusChanged,
            guideState = guideState,
            onPackageQtyChanged = onPackageQtyChanged,
            onRateComplete = onRateComplete,
            onQuantityUnitClick = onQuantityUnitClick,
            packageQuantity = packageQuantity,
            packagePreviewText = packagePreviewText,
            accentColor = numberColor,
            quantityUnitLabel = quantityUnitLabel,
            packageQuantityStyle = MaterialTheme.typography.titleLarge.copy(
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
        )
    }
}

/**
 * Stacks, from top to bottom, the row of package boxes, the usage unit label with its chip or
 * text, and the capacity field.
 */
@Composable
private fun PackagePreviewPanelContent(
    packageCapacityLabel: String,
    isEditable: Boolean,
    packageQuantityText: String,
    displayUsageUnit: String,
    onRateFocusChanged: (FocusState) -> Unit,
    guideState: GuideState?,
    onPackageQtyChanged: (String) -> Unit,
    onRateComplete: () -> Unit,
    onQuantityUnitClick: () -> Unit,
    packageQuantity: Int,
    packagePreviewText: String,
    accentColor: Color,
    quantityUnitLabel: String,
    packageQuantityStyle: TextStyle
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // There are always three boxes, and a box is active when its index is below
            // packageQuantity. A quantity of 2 fills boxes 0 and 1, a quantity of 0 or less fills
            // none, and any quantity of 3 or more fills all three.
            repeat(3) { index ->
                CanvasPackageIllustration(
                    quantityText = packagePreviewText,
                    numberColor = accentColor,
                    active = index < packageQuantity,
                    modifier = Modifier.weight(1f).aspectRatio(0.82051283f)
                )
            }
            // The trailing dots take the active outline colour only when packageQuantity exceeds
            // 3, marking that there are more packages than boxes drawn. At exactly 3, they keep
            // the inactive outline colour.
            Text(
                text = "...",
                style = MaterialTheme.typography.titleLarge,
                color = if (packageQuantity > 3) Color(0xFF575757) else Color(0xFFE7E7E7),
                fontWeight = FontWeight.Bold
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            Text(
                text = quantityUnitLabel,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 15.sp
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold
            )
            // When editable, the usage unit is a chip that opens the usage unit menu through
            // onQuantityUnitClick, the same action as the unit chip beside the capacity field
            // below. packageQuantityStyle is used only for the read-only text.
            if (isEditable) {
                UnitSelectorChip(
                    text = displayUsageUnit, buttonStyle = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary
                    ),
                    onClick = onQuantityUnitClick,
                    modifier = Modifier
                        .width(80.dp)
                        .height(44.dp)
                )
            } else {
                Text(text = displayUsageUnit, style = packageQuantityStyle, modifier = Modifier.padding(start = 4.dp))
            }
        }

        // The capacity field receives the raw rate text, not the formatted packagePreviewText, so
        // the value shows as typed until it is committed. It uses a decimal keyboard, and Done
        // runs onRateComplete. Its focus listener and guide anchor take effect only in editable
        // mode, because ValueSection applies modifier to the input field alone.
        ValueSection(
            title = packageCapacityLabel,
            isEditable = isEditable,
            valueText = packageQuantityText,
            unitText = displayUsageUnit,
            modifier = Modifier
                .weight(1f)
                .onFocusChanged(onRateFocusChanged)
                .then(
                    if (guideState != null) {
                        Modifier.guidedAnchor("unit_conversion_rate", guideState)
                    } else {
                        Modifier
                    }
                ),
            valueFieldModifier = Modifier.weight(0.5f),
            keyboardType = KeyboardType.Decimal,
            onValueChange = onPackageQtyChanged,
            onDoneAction = onRateComplete,
            onOpenUnitMenu = onQuantityUnitClick
        )
    }
}

/**
 * A bordered, rounded surface whose whole area is clickable. Its size comes entirely from the
 * caller's modifier, since the content fills it and centres the text, so callers give it a 44dp
 * height plus a width or weight.
 */
@Composable
private fun UnitSelectorChip(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    buttonStyle: TextStyle = MaterialTheme.typography.titleMedium.copy(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary
    )
) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
    ) {
        UnitSelectorChipContent(text, buttonStyle)
    }
}

@Composable
private fun UnitSelectorChipContent(
    text: String,
    buttonStyle: TextStyle
) {
    // fillMaxSize lets the text centre within the chip's given size, and the text is held to one
    // line.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = text,
            style = buttonStyle,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}

/**
 * 单位与库存卡片：购买包装数量、单包装容量及其单位选择。
 */
@Composable
fun UnitStockInfoCard(
    item: Item,
    isEditable: Boolean,
    onQuantityChanged: (Int) -> Unit,
    onQuantityUnitChanged: (String) -> Unit,
    onUsageUnitChanged: (String) -> Unit,
    onUnitConversionRateChanged: (Double?) -> Unit,
    onUseRecordTypeChanged: (Long) -> Unit,
    availableUnits: List<String>,
    unitMenuEnabled: Boolean = true,
    onBooleanChanged: (Boolean) -> Unit = {},
    guideState: GuideState? = null,
    onQuantityFocused: (() -> Unit)? = null,
    onRateFocused: (() -> Unit)? = null,
    onVisibilityChanged: (Boolean) -> Unit = {}
) {
    // Both are read here and passed down so the card content can hide the keyboard and clear focus
    // before opening any picker.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // A use_record_type of 0 selects the by-quantity mode, and any other value selects the
    // by-count mode. The mode changes the labels, the picker titles and the fallback usage unit.
    val isUseRecordTypeOnce = item.use_record_type == 0L
    // The text is keyed on item.quantity and isEditable, so it is rebuilt from the item whenever
    // either changes. While the quantity stays the same, an emptied field keeps its empty text
    // until focus loss or Done fills in "0".
    var packageQuantityText by remember(item.quantity, isEditable) { mutableStateOf(item.quantity.toString()) }
    // A missing, zero or negative rate starts the field at "1"; otherwise the field shows the
    // formatted rate. The text is rebuilt whenever the item's rate or isEditable changes.
    var unitConversionRateText by remember(item.unit_conversion_rate, isEditable) {
        mutableStateOf(
            item.unit_conversion_rate?.takeIf { it > 0 }?.let {
                NumberFormatUtils.formatDecimal(it)
            } ?: "1"
        )
    }
    // These three flags open the package unit picker, the usage unit picker and the record type
    // dialog. The content only flips them through setter lambdas, and each picker clears its flag
    // both on selection and on dismissal.
    var packageUnitMenuExpanded by remember { mutableStateOf(false) }
    var usageUnitMenuExpanded by remember { mutableStateOf(false) }
    var useRecordTypeMenuExpanded by remember { mutableStateOf(false) }

    if (packageUnitMenuExpanded) {
        SelectionModal(
            title = "选择包装单位",
            selectedValue = item.quantity_unit,
            onItemSelected = {
                onQuantityUnitChanged(it)
                packageUnitMenuExpanded = false
            },
            onDismissRequest = { packageUnitMenuExpanded = false }
        )
    }

    if (usageUnitMenuExpanded) {
        // The title follows the record type mode; a selection reports the new usage unit and
        // closes the picker.
        SelectionModal(
            title = if (isUseRecordTypeOnce) "选择单次使用单位" else "选择记录单位",
            selectedValue = item.usage_unit,
            onItemSelected = {
                onUsageUnitChanged(it)
                usageUnitMenuExpanded = false
            },
            onDismissRequest = { usageUnitMenuExpanded = false }
        )
    }

    // Unlike the two unit pickers, this dialog always stays in the composition and receives the
    // flag as visible.
    UseRecordTypeSelectionDialog(
        visible = useRecordTypeMenuExpanded,
        useType = item.use_record_type,
        onUseRecordTypeSelected = {
            onUseRecordTypeChanged(it)
            useRecordTypeMenuExpanded = false
        },
        onDismissRequest = { useRecordTypeMenuExpanded = false }
    )

    // A null package unit falls back to the first available unit and then to a literal default. A
    // null or blank usage unit falls back to the first available unit and then a literal in
    // quantity mode, but to a fixed literal in count mode regardless of availableUnits.
    val packageUnit = item.quantity_unit ?: availableUnits.firstOrNull() ?: "份"
    val usageUnit = item.usage_unit?.takeIf { it.isNotBlank() }
        ?: if (isUseRecordTypeOnce) availableUnits.firstOrNull() ?: "个" else "次"
    // When the quantity text is empty or not an integer, the preview counts from item.quantity
    // instead, so clearing the field does not empty the boxes. For example, text "" with an item
    // quantity of 5 still fills all three boxes.
    val packageQuantity = packageQuantityText.toIntOrNull() ?: item.quantity.toInt()
    // The rate uses the same fallback order: typed text, then the item's rate, then 1.0, keeping
    // only positive values. Typing "0." yields 0.0, which is skipped, so the preview shows the
    // stored rate until a positive value is typed.
    val rate = unitConversionRateText.toDoubleOrNull()?.takeIf { it > 0 }
        ?: item.unit_conversion_rate?.takeIf { it > 0 }
        ?: 1.0
    // displayRate is the number printed inside active boxes, not the editable rate text.
    val displayRate = NumberFormatUtils.formatDecimal(rate)
    val quantityLabel = if (isUseRecordTypeOnce) "按份量" else "按次数"
    val unitDescription = if (isUseRecordTypeOnce) {
        "例如：买了2箱纸巾，每箱30包；或者买了3袋盐，每袋500克"
    } else {
        "例如：今天用了一次吹风机；今天穿了一次白T恤"
    }
    // The content holds no state of its own and changes the two text values only through
    // onQuantityTextChanged and onUnitConversionRateTextChanged.
    LayerCard(modifier = Modifier.fillMaxWidth()) {
        UnitStockInfoCardContent(
            unitDescription = unitDescription,
            isEditable = isEditable,
            keyboardController = keyboardController,
            focusManager = focusManager,
            onPackageUnitMenuOpenChanged = { packageUnitMenuExpanded = it },
            quantityLabel = quantityLabel,
            onQuantityChanged = onQuantityChanged,
            quantityText = packageQuantityText,
            onQuantityTextChanged = { packageQuantityText = it },
            onQuantityFocused = onQuantityFocused,
            guideState = guideState,
            recordUnitLabel = "单次使用单位",
            usageUnit = usageUnit,
            packageCapacityLabel = "单包装容量",
            packageCapacity = displayRate,
            packageQuantity = packageQuantity,
            unitConversionRateText = unitConversionRateText,
            onUnitConversionRateTextChanged = { unitConversionRateText = it },
            onUnitConversionRateChanged = onUnitConversionRateChanged,
            onRateFocused = onRateFocused,
            onUsageUnitMenuOpenChanged = { usageUnitMenuExpanded = it },
            onUseRecordTypeMenuOpenChanged = { useRecordTypeMenuExpanded = it },
            quantityUnit = packageUnit,
            onVisibilityChanged = onVisibilityChanged
        )
    }
}

/**
 * Lays out the header with the record type pill, the description, the quantity field and the
 * preview panel. Its lambdas hold the input rules: they filter keystrokes, report numbers upward,
 * and settle blank or partial text when a field is committed.
 */
@Composable
private fun UnitStockInfoCardContent(
    unitDescription: String,
    isEditable: Boolean,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    onPackageUnitMenuOpenChanged: (Boolean) -> Unit,
    quantityLabel: String,
    onQuantityChanged: (Int) -> Unit,
    quantityText: String,
    onQuantityTextChanged: (String) -> Unit,
    onQuantityFocused: (() -> Unit)?,
    guideState: GuideState?,
    recordUnitLabel: String,
    usageUnit: String,
    packageCapacityLabel: String,
    packageCapacity: String,
    packageQuantity: Int,
    unitConversionRateText: String,
    onUnitConversionRateTextChanged: (String) -> Unit,
    onUnitConversionRateChanged: (Double?) -> Unit,
    onRateFocused: (() -> Unit)?,
    onUsageUnitMenuOpenChanged: (Boolean) -> Unit,
    onUseRecordTypeMenuOpenChanged: (Boolean) -> Unit,
    quantityUnit: String,
    onVisibilityChanged: (Boolean) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(
                    painter = painterResource(DrawableResourceScope.itemStorageIcon),
                    contentDescription = "单位与库存",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = "单位与库存",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            // The pill is clickable only when editable. Hiding the keyboard and clearing focus
            // before opening the dialog makes a focused field run its focus-loss handler first, so
            // a blank quantity becomes "0" and a pending rate is normalised before the dialog
            // appears.
            Surface(
                modifier = if (isEditable) {
                    Modifier.clickable {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        onUseRecordTypeMenuOpenChanged(true)
                    }
                } else {
                    Modifier
                },
                shape = RoundedCornerShape(999.dp),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                border = BorderStroke(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
                )
            ) {
                Text(
                    text = quantityLabel,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.titleSmall.copy(fontSize = 14.sp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        Text(
            text = unitDescription,
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = 13.sp,
                lineHeight = 20.sp
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // This modifier chain is applied to the text field inside ValueSection, so the focus
            // handling and the "purchase_quantity" guide anchor work only in editable mode. The
            // field's weight of 1f against the chip's 0.5f gives the field two thirds of the row
            // width left after spacing.
            ValueSection(
                title = "购买包装数量",
                isEditable = isEditable,
                valueText = quantityText,
                unitText = quantityUnit,
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { focusState ->
                        onVisibilityChanged(focusState.isFocused)
                        // On focus loss, a blank field is set to "0" and reported as 0, so leaving
                        // the field empty records a quantity of 0.
                        if (!focusState.isFocused && quantityText.isBlank()) {
                            onQuantityTextChanged("0")
                            onQuantityChanged(0)
                        }
                        if (focusState.isFocused) {
                            LogUtil.logger.debug("UnitStockInfoCard", "qtyInput click")
                            onQuantityFocused?.invoke()
                        }
                    }
                    .then(
                        if (guideState != null) {
                            Modifier.guidedAnchor("purchase_quantity", guideState)
                        } else {
                            Modifier
                        }
                    ),
                valueFieldModifier = Modifier.weight(0.5f),
                onValueChange = { value ->
                    // 只保留数字；空输入保持为空，失焦或完成时再补 0。
                    if (value.isEmpty()) {
                        onQuantityTextChanged("")
                        LogUtil.logger.debug("UnitStockInfoCard", "qtyInput isEmpty")
                    } else {
                        // Non-digit characters are dropped, so "1a2" becomes "12" and reports 12.
                        // Input with no digits, such as "-", leaves an empty string whose parse
                        // fails, so the change is ignored and the previous text stays.
                        val digits = value.filter(Char::isDigit)
                        // A number beyond Int range also fails toIntOrNull, so an overly long
                        // entry is rejected and the field keeps its last valid text.
                        val intValue = digits.toIntOrNull()
                        if (intValue != null && intValue >= 0) {
                            onQuantityTextChanged(digits)
                            onQuantityChanged(intValue)
                        }
                    }
                },
                onDoneAction = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    if (quantityText.isBlank()) {
                        // Done applies the same blank-to-"0" rule as focus loss, after hiding the
                        // keyboard and clearing focus.
                        onQuantityTextChanged("0")
                        onQuantityChanged(0)
                    }
                },
                onOpenUnitMenu = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    onPackageUnitMenuOpenChanged(true)
                }
            )
            // The panel receives the raw rate text for its field, the formatted displayRate for
            // the box labels, and the parsed packageQuantity that decides how many boxes are
            // active.
            PackagePreviewPanel(
                modifier = Modifier.fillMaxWidth(),
                quantityUnitLabel = recordUnitLabel,
                displayUsageUnit = usageUnit,
                packageCapacityLabel = packageCapacityLabel,
                packagePreviewText = packageCapacity,
                packageQuantityText = unitConversionRateText,
                packageQuantity = packageQuantity,
                isEditable = isEditable,
                onPackageQtyChanged = { value ->
                    // 只接受数字与小数点；解析为正数时才回调（空串/非法值在完成或失焦时复位）。
                    if (value.isEmpty()) {
                        // An empty value is kept as empty text with no callback. Otherwise the
                        // pattern accepts an optional minus, digits and at most one dot, so
                        // "1.2.3" and letters are ignored. "." is stored as "0." so the text
                        // parses. Only a positive parse is reported, so "0.", "-" and "-2" update
                        // the text without calling onUnitConversionRateChanged.
                        onUnitConversionRateTextChanged("")
                    } else if (value.matches(Regex("^-?\\d*\\.?\\d*$"))) {
                        val normalized = if (value == ".") "0." else value
                        onUnitConversionRateTextChanged(normalized)
                        normalized.toDoubleOrNull()?.takeIf { it > 0 }?.let {
                            onUnitConversionRateChanged(it)
                        }
                    }
                },
                onRateComplete = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    onUnitConversionRateTextChanged(
                        normalizeRateInput(
                            rawValue = unitConversionRateText,
                            onUnitConversionRateChanged = onUnitConversionRateChanged
                        )
                    )
                },
                onRateFocusChanged = { focusState ->
                    onVisibilityChanged(focusState.isFocused)
                    if (!focusState.isFocused) {
                        // Losing focus commits the rate through normalizeRateInput, which replaces
                        // blank, "0." or negative text with a positive formatted value;
                        // onRateComplete runs the same commit.
                        onUnitConversionRateTextChanged(
                            normalizeRateInput(
                                rawValue = unitConversionRateText,
                                onUnitConversionRateChanged = onUnitConversionRateChanged
                            )
                        )
                    }
                    if (focusState.isFocused) {
                        // Focus gain is logged and forwarded to onRateFocused, in the same way as
                        // the quantity field's handler.
                        LogUtil.logger.debug("UnitStockInfoCard", "rateInput click")
                        onRateFocused?.invoke()
                    }
                },
                guideState = guideState,
                onQuantityUnitClick = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    onUsageUnitMenuOpenChanged(true)
                }
            )
        }
    }
}

/**
 * Shows a titled value either as an editable field with a unit chip or, when not editable, as
 * read-only text that shows "--" for a blank value. modifier goes to the input field and
 * valueFieldModifier to the chip; neither is used in read-only mode.
 */
@Composable
private fun ValueSection(
    title: String,
    isEditable: Boolean,
    valueText: String,
    unitText: String,
    modifier: Modifier = Modifier,
    valueFieldModifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Number,
    onValueChange: (String) -> Unit,
    onDoneAction: () -> Unit,
    onOpenUnitMenu: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium.copy(fontSize = 15.sp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold
        )
        if (isEditable) {
            // The field and the chip share one row at a 44dp height, matching CompactValueInput's
            // fixed height.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                CompactValueInput(
                    value = valueText,
                    onValueChange = onValueChange,
                    keyboardType = keyboardType,
                    onDone = onDoneAction,
                    modifier = modifier,
                    textStyle = adaptiveInputNumberStyle(valueText)
                )
                UnitSelectorChip(
                    text = unitText,
                    buttonStyle = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary
                    ),
                    onClick = onOpenUnitMenu,
                    modifier = valueFieldModifier.height(44.dp)
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Read-only values go through adaptiveDisplayNumberStyle, so a long value shrinks
                // instead of wrapping.
                ValueWithUnitText(
                    value = valueText.ifBlank { "--" },
                    unit = unitText
                )
            }
        }
    }
}
