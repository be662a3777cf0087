/*
 * Shows an item's custom attributes as a scrollable list whose rows can be dragged into a new
 * order, with a floating add button shown only while editing. Row content comes from
 * customTabLazyList, which gets the state, the reorder state and the value and delete callbacks.
 * Reorders and additions go up through callbacks rather than changing state here. Scrolling clears
 * focus and reports it through onFocusChange, so the parent learns that the fields lost focus.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import app.resources.Res
import app.resources.addBtnIcon
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
fun CustomTabContent(
    uiState: ItemDetailViewModel.ItemDetailState,
    viewModel: ItemDetailViewModel,
    onAddAttribute: () -> Unit,
    onValueChange: (String, String) -> Unit,
    onDelete: (String) -> Unit,
    onHandleReorder: (Int, Int) -> Unit,
    onFocusChange: (Boolean) -> Unit = {}
) {
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // The one list state is shared by the scroll effect, the LazyColumn and the reorder state, so
    // drag positions match the items actually laid out.
    val listState = rememberLazyListState()

    // Dismiss the keyboard and drop focus as soon as the list starts scrolling
    LaunchedEffect(listState.isScrollInProgress) {
        // The effect reruns whenever the scrolling flag flips, so this check acts only when a
        // scroll starts, not when it stops.
        if (listState.isScrollInProgress) {
            keyboardController?.hide()
            focusManager.clearFocus()
            onFocusChange(false)
        }
    }

    // Indices are the LazyColumn item positions and are passed on unchanged; dragging the row at
    // index 0 over index 2 calls onHandleReorder(0, 2).
    val reorderableState = rememberReorderableLazyListState(listState) { from, to ->
        // Moves onto the same position are ignored
        if (from.index != to.index) {
            scope.launch {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            }
            onHandleReorder(from.index, to.index)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp)
    ) {
        // The 88dp bottom padding exceeds the add button's 48dp size plus 12dp margin, so the last
        // row can scroll clear of the button.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(top = 12.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // customTabLazyList returns a block that is run with this LazyColumn scope as its
            // receiver, which emits the rows.
            customTabLazyList(uiState, reorderableState, viewModel, onValueChange, onDelete).invoke(this)
        }

        // The button is declared after the list, so it draws over the rows; it is absent when not
        // editing.
        if (uiState.isEditing) {
            // Clipping before the click modifier keeps the gradient and the press feedback inside
            // the circle.
            Box(
                modifier = Modifier
                    .padding(end = 12.dp, bottom = 12.dp)
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.linearGradient(
                            listOf(Color(0xFFFFB88C), Color(0xFFFF9966))
                        )
                    )
                    .align(Alignment.BottomEnd)
                    .clickable { onAddAttribute() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(Res.drawable.addBtnIcon),
                    contentDescription = "添加属性",
                    modifier = Modifier.size(28.dp),
                    tint = Color.White
                )
            }
        }
    }
}
