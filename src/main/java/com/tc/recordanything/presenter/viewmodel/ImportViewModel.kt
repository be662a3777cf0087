/*
 * Holds import screen state in one state flow that callers update piece by piece, with step text,
 * progress and a final result; setting the result also clears the importing flag, and reset
 * restores every default.
 */
package com.tc.recordanything.presenter.viewmodel

import androidx.lifecycle.ViewModel
import com.tc.recordanything.migration.MigrationProgress
import com.tc.recordanything.migration.MigrationResult
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 数据导入 ViewModel
 *
 * 管理数据导入相关的状态和操作。
 */

class ImportViewModel() : ViewModel() {

    private val mutableState = MutableStateFlow(ImportState())
    val uiState = mutableState.asStateFlow()

    data class ImportState(
        val isImporting: Boolean = false,
        val currentProgress: MigrationProgress? = null,
        val currentStep: String = "",
        val migrationResult: MigrationResult? = null
    )

    fun setMigrationResult(result: MigrationResult) {
        // The update applies atomically, and the current progress and step text stay alongside the
        // result.
        mutableState.update { it.copy(isImporting = false, migrationResult = result) }
    }

    fun reset() {
        // Replaces the whole state, so result, progress and step are all cleared.
        mutableState.value = ImportState()
    }

    fun setStep(step: String) {
        mutableState.update { it.copy(currentStep = step) }
    }

    fun updateProgress(progress: MigrationProgress) {
        LogUtil.d("ImportViewModel", "updateProgress: $progress")
        mutableState.update { it.copy(currentProgress = progress) }
    }
}
