package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.services.model.FieldMapping
import kotlinx.coroutines.delay

// Small state readers / writers used by the ItemDetailScreenKt*.kt files.

fun <T> getUiState(state: State<T>): T = state.value

fun readVisibleFlag(state: State<Boolean>): Boolean = state.value

fun setVisibleFlag(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setSaveDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

fun setDiscardDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

fun <T> readListState(state: State<List<T>>): List<T> = state.value

fun <T> readItemListState(state: State<List<T>>): List<T> = state.value

fun <T> setListState(state: MutableState<List<T>>, list: List<T>) {
    state.value = list
}

fun getFieldMappings(state: State<List<FieldMapping>>): List<FieldMapping> = state.value

/**
 * After a successful delete or discard the item is gone from the normal list, so the screen
 * leaves once the success toast had a moment to show.
 */
suspend fun handleOperationResult(isSuccess: Boolean, result: OperationResult, navigator: Navigator) {
    // Both conditions must hold. A Success result with isSuccess false, or isSuccess with any
    // other result, leaves the screen open and returns at once.
    if (isSuccess && result is OperationResult.Success) {
        // The caller is suspended for the whole second. The pop happens only after the delay, so
        // the screen stays up while the toast shows.
        delay(1000)
        navigator.pop()
    }
}
