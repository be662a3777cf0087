/*
 * Runs an AI chat screen on top of a stored session. On creation it restores the last session and
 * its mode, then loads the stored messages into one state flow that the UI observes. Sending shows
 * the user's text at once, stores it, asks ChatService for a reply, stores that reply or an error
 * message, and reloads the whole list from storage. Each stored JSON payload is decoded into
 * preview items by trying several result shapes in turn. Every state change writes a copy of
 * AIChatUiState, and storage work runs in screenModelScope.
 */
package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.services.ChatService
import com.tc.recordanything.services.model.AIChatUiState
import com.tc.recordanything.services.model.AIItemRecognition
import com.tc.recordanything.services.model.AIQueryIntentResult
import com.tc.recordanything.services.model.ChatMode
import com.tc.recordanything.services.model.ChatUiMessage
import com.tc.recordanything.services.model.EnhancedAIResult
import com.tc.recordanything.ui.screen.hometab.PreviewItem
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

class AIChatViewModel :
    ScreenModel {
    /**
     * Store for sessions and messages; every message list shown on screen is rebuilt from it by
     * loadMessages.
     */
    private val chatDao = ChatRepository()

    private val chatService = ChatService()

    /**
     * Single writable source of UI state; writers replace it with a copy, so uiState always
     * exposes a whole snapshot.
     */
    private val mutableUiState =
        MutableStateFlow(AIChatUiState())
    val uiState: StateFlow<AIChatUiState> = mutableUiState.asStateFlow()

    /**
     * Tolerant decoder for assistant payloads: it skips unknown keys, accepts lenient syntax, and
     * decodes absent nullable fields as null instead of failing.
     */
    private val json = Json { 
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    init {
        screenModelScope.launch {
            val session = chatDao.getOrCreateLastSession("QUERY")
            // valueOf throws for any stored name that matches no ChatMode, so such a value falls
            // back to QUERY instead of crashing init.
            val mode = runCatching { ChatMode.valueOf(session.last_mode) }.getOrDefault(ChatMode.QUERY)
            mutableUiState.value = mutableUiState.value.copy(
                sessionId = session.session_id,
                mode = mode
            )
            // Runs only after sessionId is set, so messages are read for the restored session.
            loadMessages(session.session_id)
        }
    }

    fun updateInputText(text: String) {
        mutableUiState.value = mutableUiState.value.copy(inputText = text)
    }

    fun onModeChanged(newMode: ChatMode) {
        // The UI sees the new mode at once; storing it happens asynchronously and reads sessionId
        // when the coroutine runs.
        mutableUiState.value = mutableUiState.value.copy(mode = newMode)
        screenModelScope.launch {
            chatDao.updateLastMode(mutableUiState.value.sessionId, newMode.name)
            LogUtil.logger.debug("IntentAI", "onModeChanged -> ${newMode.name}")
        }
    }

    fun clearChatHistory() {
        screenModelScope.launch {
            val sessionId = mutableUiState.value.sessionId
            // Storage is cleared first; if that call throws, the coroutine stops before the
            // visible list is emptied.
            chatDao.clearMessages(sessionId)
            mutableUiState.value = mutableUiState.value.copy(messages = emptyList())
            LogUtil.logger.debug("IntentAI", "聊天记录已清空")
        }
    }
    
    @OptIn(ExperimentalSerializationApi::class)
    fun parsePreviewItems(payload: String?): List<PreviewItem> {
        return try {
            // Null or blank payloads, such as those on user messages, yield no items without
            // attempting any decode.
            if (payload.isNullOrBlank()) return emptyList()
            
            // 尝试解析为 EnhancedAIResult<AIQueryIntentResult> 格式
            runCatching {
                // runCatching turns a decode failure into null so the next shape is tried. The
                // first shape that decodes wins, and because unknown keys are ignored, reordering
                // these attempts can change which mapping a payload gets.
                json.decodeFromString(
                    EnhancedAIResult.serializer(AIQueryIntentResult.serializer()),
                    payload
                )
            }.getOrNull()?.let { intentResult ->
                // 将AIPreviewItem转换为PreviewItem
                return intentResult.previewItems.map { itemUiModel ->
                    PreviewItem(
                        id = itemUiModel.itemId ?: ItemStatusUtil.newRandomId(),
                        name = itemUiModel.name,
                        imageUrl = itemUiModel.imageUrl,
                        quantity = itemUiModel.quantity,
                        price = itemUiModel.price,
                        expiryDate = itemUiModel.expiryDate,
                        description = itemUiModel.description
                    )
                }
            }

            // 尝试解析为 EnhancedAIResult<AIItemRecognition> 格式
            runCatching {
                json.decodeFromString(
                    EnhancedAIResult.serializer(AIItemRecognition.serializer()), 
                    payload
                )
            }.getOrNull()?.let { recognition ->
                LogUtil.logger.debug("IntentAI", "成功解析为录入结果，预览物品数量: ${recognition.previewItems.size}")
                // Same mapping as the query-intent branch: an item without itemId gets a fresh
                // ItemStatusUtil.newRandomId() on every parse, including each reload.
                return recognition.previewItems.map { itemUiModel ->
                    PreviewItem(
                        id = itemUiModel.itemId ?: ItemStatusUtil.newRandomId(),
                        name = itemUiModel.name,
                        imageUrl = itemUiModel.imageUrl,
                        quantity = itemUiModel.quantity,
                        price = itemUiModel.price,
                        expiryDate = itemUiModel.expiryDate,
                        description = itemUiModel.description
                    )
                }
            }
            
            // 尝试解析为直接的 AIItemRecognition 格式
            runCatching {
                // Recognition without the wrapper: defaults fill missing fields. For example,
                // quantity 2 becomes "2", a null quantity becomes "1", a null price stays null,
                // and imageUrl is always null.
                json.decodeFromString(AIItemRecognition.serializer(), payload)
            }.getOrNull()?.let { recognition ->
                return recognition.items.map { item ->
                    PreviewItem(
                        id = ItemStatusUtil.newRandomId(),
                        name = item.itemName ?: "未知物品",
                        imageUrl = null,
                        quantity = item.quantity?.toString() ?: "1",
                        price = item.price?.toString(),
                        expiryDate = item.expirationDate,
                        description = item.description
                    )
                }
            }
            
            LogUtil.logger.debug("IntentAI", "无法解析payload格式")
            emptyList()
        } catch (e: Exception) {
            // Reached by exceptions outside the runCatching blocks, such as those thrown while
            // mapping items; the raw payload is logged next to help diagnose them.
            LogUtil.logger.error("IntentAI", "解析预览物品失败: ${e.message}", throwable = e)
            LogUtil.logger.error("IntentAI", "原始payload: $payload")
            emptyList()
        }
    }


    fun sendMessage() {
        // The trimmed text is what gets stored and sent, so input made only of whitespace counts
        // as empty.
        val text = mutableUiState.value.inputText.trim()
        if (text.isEmpty() || mutableUiState.value.isLoading) {
            LogUtil.logger.debug("IntentAI", "发送消息被阻止: 输入为空或正在加载")
            return
        }
        
        // Session and mode are captured before the coroutine starts, so a mode change during the
        // request does not alter how this message is stored or processed.
        val sessionId = mutableUiState.value.sessionId
        val mode = mutableUiState.value.mode
        val now = DateTimeUtils.currentTimeSeconds()
        LogUtil.logger.debug("IntentAI", "开始发送消息: session=$sessionId, mode=$mode, text=$text")
        
        // 乐观更新 UI，立即显示用户消息
        val tempUserMessage = ChatUiMessage(
            id = "temp-user-$now",
            role = "user",
            content = text,
            jsonPayload = null,
            isError = false,
            createdAt = now
        )
        
        // The temporary id lives only in memory; the next loadMessages replaces the whole list
        // with stored rows, so this placeholder gives way to the stored user message.
        mutableUiState.value = mutableUiState.value.copy(
            inputText = "",
            messages = mutableUiState.value.messages + tempUserMessage,
            isSending = true,
            isLoading = false
        )
        
        screenModelScope.launch {
            try {
                LogUtil.logger.debug("IntentAI", "插入用户消息到数据库")
                // The user row is stored before the service call, so it stays in the history even
                // if processing fails.
                chatDao.insertMessage(sessionId, "user", mode.name, text, null, false, DateTimeUtils.currentTimeSeconds())

                LogUtil.logger.debug("IntentAI", "调用ChatService处理消息")
                val assistantReply = chatService.processMessage(sessionId, mode, text)
                LogUtil.logger.debug("IntentAI", "AI回复处理完成，插入助理消息")
                // These items only feed the count logged below; the items shown come from
                // loadMessages parsing the stored payload again.
                val assistantPreviewItems = parsePreviewItems(assistantReply.jsonPayload)
                LogUtil.logger.debug("IntentAI", "解析到预览物品: ${assistantPreviewItems.size} 个")
                
                chatDao.insertMessage(sessionId, "assistant", mode.name, assistantReply.replyText, assistantReply.jsonPayload, false, DateTimeUtils.currentTimeSeconds())

                LogUtil.logger.debug("IntentAI", "刷新消息列表")
                // Reloading swaps the optimistic list for stored rows, which now include both new
                // messages.
                loadMessages(sessionId)
                mutableUiState.value = mutableUiState.value.copy(isSending = false)
                LogUtil.logger.debug("IntentAI", "消息发送流程完成")
            } catch (e: Exception) {
                LogUtil.logger.error("IntentAI", "发送消息错误: ${e.message}", throwable = e)
                val errorMsg = "服务发生错误或繁忙，请几分钟后再重试"
                // On any failure a fixed error reply is stored with the error flag set, so it
                // stays in the history like a normal reply and is marked as an error when loaded.
                chatDao.insertMessage(sessionId, "assistant", mode.name, errorMsg, null, true, DateTimeUtils.currentTimeSeconds())
                loadMessages(sessionId)
                // isSending is cleared on both the success and the failure path once the list has
                // been reloaded.
                mutableUiState.value = mutableUiState.value.copy(isSending = false)
                LogUtil.logger.error("IntentAI", "错误处理完成")
            }
        }
    }

    /**
     * Rebuilds the full message list from storage and parses every payload again on each call,
     * because parsed items are not cached between loads.
     */
    suspend fun loadMessages(sessionId: String) {
        val messages = chatDao.getMessages(sessionId)
        mutableUiState.value = mutableUiState.value.copy(
            messages = messages.map { msg ->
                ChatUiMessage(
                    id = msg.message_id,
                    role = msg.role,
                    content = msg.content,
                    jsonPayload = msg.json_payload,
                    previewItems = parsePreviewItems(msg.json_payload),
                    isError = msg.is_error == 1L,
                    createdAt = msg.created_at
                )
            }
        )
        LogUtil.logger.debug("IntentAI", "loadMessages: ${messages.size}")
    }

    fun setLoading(loading: Boolean) {
        // Sets the busy flag that sendMessage checks before sending; sendMessage itself only
        // resets it to false in its immediate update.
        mutableUiState.value = mutableUiState.value.copy(isLoading = loading)
    }

    fun setShowHelp(show: Boolean) {
        mutableUiState.value = mutableUiState.value.copy(showHelp = show)
    }

}
