/*
 * Immutable state that starts loading with no dish items; toast and error text stay null until
 * set.
 */
package com.tc.recordanything.presenter.viewmodel

data class DishRandomUiState(
    val dishItems: List<DishItem> = emptyList(),
    val isLoading: Boolean = true,
    val showToast: Boolean = false,
    val toastMessage: String? = null,
    val errorMessage: String? = null
)
