/*
 * Turns the user's typed description into field mappings for an item and exposes both the dialog
 * state and the mappings as StateFlows for the UI to observe. The caller first updates the text
 * through onInputChanged, then calls onSendMessage, which launches a coroutine that asks AIService
 * to parse the text and convert the result. The outcome is written into the two shared flows.
 * reset and clearMappings let the caller discard results between rounds.
 */
package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.services.AIService
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import product.Item
import product.ItemAttribute

/**
 * AI对话框ViewModel
 * 管理AI交互状态和字段映射生成
 */
class AIDialogViewModel : ScreenModel {

    /**
     * Each view model instance creates and keeps its own AIService.
     */
    private val aiService = AIService()

    /**
     * UI状态数据类
     */
    data class AIDialogUiState(
        val userInput: String = "",
        val isLoading: Boolean = false,
        val errorMessage: String? = null,
        val lastAIMessage: String? = null
    )

    /**
     * Every update below builds the next state by copying the current value, so fields that are
     * not named keep their earlier values.
     */
    private val _uiState = MutableStateFlow(AIDialogUiState())
    val uiStateFlow: StateFlow<AIDialogUiState> = _uiState.asStateFlow()

    // 生成的字段映射
    private val _attributeMappings = MutableStateFlow<List<FieldMapping>>(emptyList())
    /**
     * Replaced only after a successful run. Empty or failed runs leave the previous list in place
     * until reset or clearMappings is called.
     */
    val attributeMappingsFlow: StateFlow<List<FieldMapping>> = _attributeMappings.asStateFlow()

    /**
     * 处理用户输入
     */
    fun onInputChanged(input: String) {
        _uiState.value = _uiState.value.copy(userInput = input)
    }

    /**
     * 发送AI请求
     */
    fun onSendMessage(
        currentItem: Item? = null,
        currentAttributes: List<ItemAttribute> = emptyList()
    ) {
        // The text is trimmed, so input made only of spaces counts as empty and no request is
        // launched.
        val input = _uiState.value.userInput.trim()
        if (input.isEmpty()) return

        screenModelScope.launch {
            try {
                // 开始加载
                _uiState.value = _uiState.value.copy(
                    isLoading = true,
                    errorMessage = null,
                    lastAIMessage = null
                )

                // 调用AI解析（传递当前物品）
                val result = aiService.parseItemInfo(input, currentItem)

                LogUtil.logger.debug("IntentAI", "AI解析完成: ${result.items.size}个物品")

                // If parsing finds no items, an error is shown and the input text is kept so the
                // user can edit it.
                if (result.items.isEmpty()) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "AI无法识别出物品信息，请尝试更详细的描述"
                    )
                    return@launch
                }

                // 使用第一个识别结果生成字段映射（只取第一个）
                val item = result.items.first()
                LogUtil.logger.debug("IntentAI", "使用第一个识别结果: ${item.itemName}")
                
                // Only the first parsed item is converted. If three items come back, the other two
                // are ignored.
                val attributes = aiService.convertToFieldMappings(item, currentItem, currentAttributes)
                if (item.itemName.isNullOrBlank()) {
                    LogUtil.logger.debug("IntentAI", "未能识别出可用的物品名称字段")
                }
                
                // An empty conversion result is reported as an error rather than stored, so
                // earlier mappings survive.
                if (attributes.isEmpty()) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "本轮识别无新增字段"
                    )
                    LogUtil.logger.debug("IntentAI", "未识别和当前物品有差异的字段")
                    return@launch
                }
                
                // The mappings are published before the input is cleared and loading stops.
                _attributeMappings.value = attributes

                // 成功，重置加载状态
                _uiState.value = _uiState.value.copy(
                    userInput = "",
                    isLoading = false,
                    lastAIMessage = ""
                )

                LogUtil.logger.debug("IntentAI", "AI识别成功，生成${attributes.size}个字段映射，等待用户选择")

            } catch (e: Exception) {
                LogUtil.logger.errorWithThrowable("IntentAI", "AI解析失败: ${e.message}", e)

                // The checks run in order on the exception message, so a message containing both
                // "429" and "401" gets the rate-limit text. A null message falls through to the
                // generic branch.
                val errorMessage = when {
                    e.message?.contains("429") == true -> "请求过于频繁，请稍后再试"
                    e.message?.contains("401") == true -> "API认证失败"
                    e.message?.contains("网络") == true -> "网络连接失败，请检查网络"
                    else -> "解析失败: ${e.message ?: "未知错误"}"
                }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = errorMessage
                )
            }
        }
    }

    /**
     * 重置状态
     */
    fun reset() {
        // Restores the default UI state, which also clears the input text and any error.
        _uiState.value = AIDialogUiState()
        _attributeMappings.value = emptyList()
        LogUtil.logger.debug("IntentAI", "重置AI对话状态")
    }

    /**
     * 清空字段映射
     */
    fun clearMappings() {
        // Unlike reset, this leaves the input text and error state unchanged.
        _attributeMappings.value = emptyList()
        LogUtil.logger.debug("IntentAI", "清空字段映射")
    }

    /**
     * Adds nothing beyond the parent's dispose behaviour.
     */
    override fun onDispose() {
        super.onDispose()
    }
}
