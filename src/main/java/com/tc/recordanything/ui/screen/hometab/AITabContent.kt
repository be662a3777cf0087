/*
 * Renders the AI chat tab as a header for switching chat mode, clearing history and opening help,
 * a message list with an optional help overlay, and an input bar. Data flows one way: AITabContent
 * collects the view model's uiState and hands pieces of it (mode, messages, inputText, isLoading,
 * showHelp) to ChatModeDropdown, ChatMessageList, HelpCard and ChatInputBar. Those children report
 * user actions back through callbacks that call into the view model. Only the dropdown's expansion
 * and the clear dialog's visibility live in local remembered state. Sending a message first passes
 * a usage quota check before vm.sendMessage runs.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.presenter.viewmodel.AIChatViewModel
import com.tc.recordanything.services.UsageQuotaManager
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.services.model.AIChatUiState
import com.tc.recordanything.services.model.ChatMode
import com.tc.recordanything.services.model.ChatUiMessage
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.Spacing
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.component.common.pastelTextFieldColors
import com.tc.recordanything.ui.screen.ItemDetailScreen
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import app.resources.Res
import app.resources.sendMsgIcon

/**
 * Reads uiState.value in several places, and each read subscribes this composable, so any change
 * to the chat state recomposes the header, the list and the input bar together.
 */
@Composable
fun AITabContent(vm: AIChatViewModel,toastState : ToastState) {
    // This call sits directly in the composable body, so it logs on every recomposition, not only
    // when the tab is first shown.
    LogUtil.d("AITabContent", "进入 AITabContent")
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val focusManager: FocusManager = LocalFocusManager.current
    // collectAsState with no initial value is only defined for StateFlow, so the first frame
    // already shows the view model's current state.
    val uiState: State<AIChatUiState> = vm.uiState.collectAsState()
    val listState = rememberLazyListState()
    // Keyed on the message count, so the effect restarts whenever a message is added or removed
    // and jumps to the last index; for example, with 5 messages it scrolls to index 4. Changes
    // that keep the count the same do not scroll. The isNotEmpty guard avoids scrolling to index
    // -1 after the history is cleared.
    LaunchedEffect(uiState.value.messages.size) {
        if (uiState.value.messages.isNotEmpty()) {
            listState.scrollToItem(uiState.value.messages.size - 1)
        }
    }
    // listState is remembered, so this collector starts once and lives as long as the composable
    // does. Whenever isScrollInProgress turns true, the keyboard is hidden and focus is cleared,
    // so scrolling the list dismisses the input field.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { scrolling ->
                if (scrolling) {
                    softwareKeyboardController?.hide()
                    focusManager.clearFocus()
                }
            }
    }
    // Used only to launch the quota toast from onSend, which runs in a click callback outside
    // composition.
    val scope = rememberCoroutineScope()
    // currentOrThrow requires this composable to sit under a Voyager Navigator and throws
    // otherwise.
    val navigator = LocalNavigator.currentOrThrow
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF0F2F5)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── 下拉模式选择器 + 清空对话按钮 ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.primary)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The chosen mode goes straight to vm.onModeChanged. The label is read back from
            // uiState, so it changes only after the view model emits the new mode.
            ChatModeDropdown(
                currentMode = uiState.value.mode,
                onModeSelected = { vm.onModeChanged(it) }
            )
            Row(
                modifier = Modifier.Companion,
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Remembered inside this Row, so the dialog flag survives recomposition but is
                // reset when the tab leaves composition; it is not part of the view model state.
                val showClearDialog = remember { mutableStateOf(false) }
                IconButton(
                    onClick = { showClearDialog.value = true },
                    modifier = Modifier.size(24.dp),
                    content = AiTabContentComposables.clearHistoryIcon
                )
                Spacer(modifier = Modifier.Companion.width(16.dp))
                IconButton(
                    onClick = { vm.setShowHelp(true) },
                    modifier = Modifier.size(24.dp),
                    content = AiTabContentComposables.helpIcon
                )
                // The dialog is composed only while the flag is true. Confirm clears the history
                // and then closes the dialog; dismissing or Cancel closes it without clearing
                // anything.
                if (showClearDialog.value) {
                    AlertDialog(
                        onDismissRequest = { showClearDialog.value = false },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    vm.clearChatHistory()
                                    showClearDialog.value = false
                                },
                                content = AiTabContentComposables.confirmButton
                            )
                        },
                        dismissButton = {
                            TextButton(
                                onClick = { showClearDialog.value = false },
                                content = AiTabContentComposables.cancelButton
                            )
                        },
                        title = AiTabContentComposables.confirmClearTitle,
                        text = AiTabContentComposables.confirmClearMessage
                    )
                }
            }
        }
        // ── 消息列表 ──
        Box(
            modifier = Modifier
                .weight(1f)
                .pointerInput(Unit) {
                    // Tapping empty space over the message area hides the keyboard and clears
                    // focus, the tap counterpart of the scroll handling above.
                    detectTapGestures(
                        onTap = {
                            softwareKeyboardController?.hide()
                            focusManager.clearFocus()
                        }
                    )
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Tapping a message pushes ItemDetailScreen in View mode for that id onto the
            // navigator stack, so going back returns to this tab.
            ChatMessageList(
                messages = uiState.value.messages,
                listState = listState,
                onNavigateToDetail = { id ->
                    navigator.push(ItemDetailScreen(
                        itemId = id,
                        mode = ItemDetailMode.View
                    ))
                },
                toastState = toastState
            )
            // Composed after the list in the same Box, so while showHelp is true the card is
            // stacked on top of the messages.
            if (uiState.value.showHelp) {
                HelpCard(
                    onClose = { vm.setShowHelp(false) }
                )
            }
        }
        // ── 输入栏 ──
        ChatInputBar(
            mode = uiState.value.mode,
            inputText = uiState.value.inputText,
            isLoading = uiState.value.isLoading,
            onInputChanged = { vm.updateInputText(it) },
            onSend = {
                softwareKeyboardController?.hide()
                focusManager.clearFocus()
                UsageStatsManager.record("ai_chat_send")
                val feature = UsageQuotaManager.QuotaFeature.AI_CHAT
                val allowed: Boolean = UsageQuotaManager.tryConsume(feature)
                if (allowed) {
                    // onSend runs in this order: hide the keyboard, record a usage stat, then try
                    // to consume quota. The stat is recorded even when the quota refuses the send,
                    // and sendMessage runs only when tryConsume returns true.
                    vm.sendMessage()
                } else {
                    // The refusal toast is launched in the remembered scope, so it is cancelled if
                    // this composable leaves composition.
                    scope.launch(Dispatchers.Main) {
                        showFeatureLimitToast(feature, toastState)
                    }
                }
            }
        )
    }
}

/**
 * Stateless: the text is owned by the caller, and every edit is forwarded to onInputChanged. The
 * field only shows a change once the caller passes the new inputText back in.
 */
@Composable
fun ChatInputBar(
    mode: ChatMode,
    inputText: String,
    isLoading: Boolean,
    onInputChanged: (String) -> Unit,
    onSend: () -> Unit
) {
    // Used as an expression, this when must cover every ChatMode. Adding a mode needs a branch
    // here and in ChatModeDropdown's label.
    val hint = when (mode) {
        ChatMode.QUERY -> "例：遥控器放在哪了？"
        ChatMode.ENTRY -> "例：新增2箱牛奶，保质期30天"
        ChatMode.USAGE -> "例：今天我穿了一件白色短袖和蓝色牛仔裤"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.surface)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The multi-line field can grow up to 80dp tall. enabled = !isLoading blocks editing while
        // a reply is pending.
        TextField(
            value = inputText,
            onValueChange = onInputChanged,
            modifier = Modifier
                .weight(1f)
                .heightIn(max = 80.dp),
            enabled = !isLoading,
            textStyle = MaterialTheme.typography.bodySmall.copy(fontSize = 14.sp),
            placeholder = { Text(hint) },
            singleLine = false,
            shape = RoundedCornerShape(Spacing.medium),
            colors = pastelTextFieldColors()
        )
        Spacer(modifier = Modifier.width(8.dp))
        // While loading, the spinner replaces the send button, so onSend cannot be triggered again
        // until isLoading turns false.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = AppColors.primary,
                strokeWidth = 2.dp
            )
        } else {
            // Send is clickable only when the text contains non-whitespace. For example, "   "
            // leaves the icon disabled and drawn at 50% alpha, while "a" enables it at full alpha.
            Image(
                painter = painterResource(Res.drawable.sendMsgIcon),
                contentDescription = "发送消息",
                modifier = Modifier
                    .size(32.dp)
                    .clickable(enabled = inputText.isNotBlank(), onClick = onSend)
                    .alpha(if (inputText.isNotBlank()) 1.0f else 0.5f)
            )
        }
    }
}

/**
 * Shows the messages in a LazyColumn driven by the caller's listState, which lets AITabContent
 * auto-scroll and watch scrolling.
 */
@Composable
fun ChatMessageList(
    messages: List<ChatUiMessage>,
    listState: LazyListState,
    toastState: ToastState,
    onNavigateToDetail: (String) -> Unit
) {
    // One clipboard manager is read here and shared with every message row.
    val clipboardManager = LocalClipboardManager.current
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF0F2F5)),
        state = listState,
        contentPadding = PaddingValues(vertical = 16.dp),
        reverseLayout = false
    ) {
        // Rows are keyed by message id, so a row's state follows its message when the list
        // changes. LazyColumn throws on duplicate keys, so ids must be unique within messages.
        // Each row receives the full list plus its index, and a tap forwards the clicked item's id
        // to onNavigateToDetail.
        items(messages.size, key = { messages[it].id }) { index ->
            ChatMessageItemContent(
                items = messages,
                index = index,
                onItemClick = { onNavigateToDetail(it.id) },
                clipboardManager = clipboardManager,
                toastState = toastState
            )
        }
    }
}

/**
 * Shows the current mode as a clickable white label that opens a menu of modes. The selection is
 * reported through onModeSelected rather than stored here.
 */
@Composable
fun ChatModeDropdown(currentMode: ChatMode, onModeSelected: (ChatMode) -> Unit) {
    // Local flag that controls whether the menu is open; it is not reflected in uiState.
    val expanded = remember { mutableStateOf(false) }
    Box {
        Row(
            modifier = Modifier
                .clickable { expanded.value = true }
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val label = when (currentMode) {
                ChatMode.QUERY -> "查询信息"
                ChatMode.ENTRY -> "录入新物品"
                ChatMode.USAGE -> "录入使用记录"
            }
            Text(
                text = label,
                modifier = Modifier.padding(end = 4.dp),
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium
            )
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = "选择模式",
                tint = Color.White
            )
        }
        // The menu anchors to the enclosing Box. Each entry reports its mode and then collapses
        // the menu. It lists two modes, QUERY and USAGE; ENTRY still gets a label here and a hint
        // in ChatInputBar if the view model sets it.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false }
        ) {
            DropdownMenuItem(
                text = AiTabContentComposables.queryInfoText,
                onClick = {
                    onModeSelected(ChatMode.QUERY)
                    expanded.value = false
                }
            )
            DropdownMenuItem(
                text = AiTabContentComposables.recordUsageText,
                onClick = {
                    onModeSelected(ChatMode.USAGE)
                    expanded.value = false
                }
            )
        }
    }
}

/**
 * Fills the Box it is placed in, inset by 12dp, covering the message list. Its visibility is owned
 * by the caller through showHelp.
 */
@Composable
fun HelpCard(onClose: () -> Unit) {
    // Like the log in AITabContent, this runs on every recomposition of the card.
    LogUtil.d("HelpCard", "展示帮助卡片")
    val scrollState = rememberScrollState()
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        color = Color.White,
        tonalElevation = 4.dp,
        shadowElevation = 8.dp
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "使用帮助",
                    color = Color(0xFF333333),
                    style = MaterialTheme.typography.titleMedium
                )
                // Logs and then delegates to onClose; the card holds no visibility state of its
                // own.
                TextButton(
                    onClick = {
                        LogUtil.d("HelpCard", "关闭帮助卡片")
                        onClose()
                    },
                    content = AiTabContentComposables.acknowledgeButton
                )
            }
            Divider(color = Color(0x11000000))
            // weight(1f) gives this column the height left below the header and divider. Because
            // verticalScroll is applied before padding, the padding scrolls with the text.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(scrollState)
                    .padding(12.dp)
            ) {
                Spacer(modifier = Modifier.height(12.dp))
                // Static help text in two sections: query examples first, then usage-record
                // examples, each a bold heading followed by sample sentences.
                Text("---查询信息---", fontWeight = FontWeight.Bold)
                Text("【查询过期信息】", fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(3.dp))
                Text("例：\n• “冰箱里的鸡蛋还有多久过期？”\n• “最近15天有哪些物品要到期？”")
                Spacer(modifier = Modifier.height(10.dp))
                Text("【查询物品清单】", fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(3.dp))
                Text("例：\n• “书架有什么东西？”\n• “食品分类下有哪些物品？”")
                Spacer(modifier = Modifier.height(10.dp))
                Text("【查询物品位置】", fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(3.dp))
                Text("例：\n• “纸巾在哪个地方？”\n• “食用油存放在哪里？”")
                Spacer(modifier = Modifier.height(10.dp))
                Text("【查询库存不足】", fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(3.dp))
                Text("例：\n• “是不是要买洗衣粉了？”\n• “哪些食品需要补货？”")
                Spacer(modifier = Modifier.height(10.dp))
                Spacer(modifier = Modifier.height(10.dp))
                Text("---录入使用记录---", fontWeight = FontWeight.Bold)
                Text("【录入使用记录】", fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(3.dp))
                Text("例：\n• “我今天用掉2瓶消毒液和1包纸巾”\n• “我昨天穿了黑色外套和运动鞋”")
                Spacer(modifier = Modifier.height(10.dp))
                Text("【录入消耗物品】", fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(3.dp))
                Text("例：\n• “消耗了一箱洗衣液”\n• “刚吃了一袋饼干”")
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
