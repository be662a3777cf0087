/*
 * Hosts the editor for a single item as a Voyager screen. On every composition it pushes its
 * constructor arguments into ItemDetailViewModel. Keyed effects then handle the rest: they record
 * page entry, call ensureInitialized whenever the view model reports a new instance id, refresh on
 * each resume, and run the auto-open action at most once for new items. A saveable flag guards
 * that one-time action. Rendering is left to ItemDetailScreenContent, which receives both view
 * models and the flag.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.Lifecycle
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.presenter.viewmodel.AIDialogViewModel
import com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.rememberLifecycleEvent
import com.tc.recordanything.ui.screen.hometab.AutoOpenAction
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil

class ItemDetailScreen(
    private val itemId: String? = null,
    private val mode: ItemDetailMode = ItemDetailMode.New,
    private val copyItemId: String? = null,
    private val autoOpenAction: AutoOpenAction = AutoOpenAction.NONE,
    private val prefillItemTypeId: Long? = null,
    private val prefillCategoryId: String? = null,
    private val prefillLocationId: String? = null,
    private val prefillStorageId: String? = null,
    // 默认为每个实例生成随机 ID
    private val instanceId: String = ItemStatusUtil.newRandomId(),
) : Screen {
    // Keyed by instanceId, so each instance (such as a copy or a new item replacing this screen)
    // gets its own view model instead of the one kept under the class name.
    override val key: ScreenKey = instanceId
    private val TAG = "ItemDetailScreen"
    /**
     * These wrappers only read or write the given state's value, so reading one inside an effect
     * key or body has the same recomposition effect as reading the state directly.
     */
    private fun readBooleanState(state: MutableState<Boolean>) = state.value
    private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }
    private fun readStringState(state: State<String?>) = state.value
    private fun isAutoOpenHandled(state: MutableState<Boolean>): Boolean = readBooleanState(state)
    private fun setAutoOpenHandled(state: MutableState<Boolean>, value: Boolean) = writeBooleanState(state, value)
    private fun getCurrentInstanceId(state: State<String?>): String? = readStringState(state)
    @Composable
    override fun Content() {

        // The factory runs only when no model is stored under this screen's key. Later
        // recompositions reuse the same model instance.
        val viewModel = rememberScreenModel {
            ItemDetailViewModel()
        }

        val aiViewModel = rememberScreenModel {
            AIDialogViewModel()
        }
        // Keyed on Unit, so the entry is recorded once each time Content enters composition, not
        // on recompositions.
        LaunchedEffect(Unit) {
            /* ---------------- 埋点：进入页面 ---------------- */
            UsageStatsManager.record("item_detail_enter")
        }

        /* ---------------- 自动打开动作控制 ---------------- */
        /*
         * hasHandledAutoOpen 用来避免重复触发自动打开动作。
         */
        val hasHandledAutoOpen = rememberSaveable { mutableStateOf(false) }

        /* -------------------- 保存参数到 ViewModel -------------------- */
        val currentInstanceId = viewModel.instanceId.collectAsState()
        // Reads currentInstanceId.value here, so this screen recomposes whenever the view model's
        // instance id changes.
        LogUtil.debug(TAG, "ItemDetailScreen 创建并保存参数: instanceId:${instanceId} currentInstanceId:${currentInstanceId.value} " +
                "itemId=$itemId, mode=$mode, copyItemId=$copyItemId, " +
                "autoOpenAction=$autoOpenAction, " +
                "prefillItemTypeId=$prefillItemTypeId, " +
                "prefillCategoryId=$prefillCategoryId, " +
                "prefillLocationId=$prefillLocationId, " +
                "prefillStorageId=$prefillStorageId"
        )
        // Sits in the composable body with no effect around it, so it is called on every
        // recomposition with the same constructor values. It is also called before the effects
        // below run for the first time.
        viewModel.setScreenParams(
            itemId = itemId,
            mode = mode,
            copyItemId = copyItemId,
            autoOpenAction = autoOpenAction,
            prefillItemTypeId = prefillItemTypeId,
            prefillCategoryId = prefillCategoryId,
            prefillLocationId = prefillLocationId,
            prefillStorageId = prefillStorageId,
            instanceId = instanceId
        )

        /* -------------------- 初始化兜底 -------------------- */
        /*
         * currentInstanceId 变化时确保 ViewModel 已完成初始化。
         */
        LaunchedEffect(readStringState(currentInstanceId)) {
            LogUtil.debug(TAG, "初始化 instanceId:${instanceId} currentInstanceId:${getCurrentInstanceId(currentInstanceId)} " +
                "viewModel参数: itemId=${viewModel.itemId}, mode=${viewModel.mode}, " +
                "copyItemId=${viewModel.copyItemId}, " +
                "prefillItemTypeId=${viewModel.itemTypeId}, " +
                "prefillCategoryId=${viewModel.categoryId}, " +
                "prefillLocationId=${viewModel.locationId}, " +
                "prefillStorageId=${viewModel.storageMethodId}"
                )
            // Runs on first composition and again each time the view model's instance id value
            // changes. The screen parameters set above are already in place by then.
            viewModel.ensureInitialized()
        }

        /* -------------------- 监听生命周期事件 -------------------- */
        val lifecycleEvent = rememberLifecycleEvent(tag = TAG)
        // Relaunches only when the event value changes. For example, ON_RESUME → ON_PAUSE →
        // ON_RESUME refreshes twice, and the other events just log.
        LaunchedEffect(lifecycleEvent) {
            LogUtil.debug(TAG, "lifecycleEvent: $lifecycleEvent")
            if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
                viewModel.refreshOnResume()
            }
        }

        /* -------------------- 自动打开动作（扫码/AI） -------------------- */
        /*
         * 首次进入：
         * - 若传入 autoOpenAction
         * - 且为新增模式
         * - 且 hasHandledAutoOpen = false
         * → 触发对应动作。
         */
        LaunchedEffect(viewModel, autoOpenAction, readBooleanState(hasHandledAutoOpen)) {
            LogUtil.debug(TAG, "hasHandledAutoOpen: ${isAutoOpenHandled(hasHandledAutoOpen)}")
            // The flag comes from rememberSaveable, so it survives configuration changes and
            // saved-state restore. This stops a rotation from opening the scanner again.
            if (!isAutoOpenHandled(hasHandledAutoOpen)) {
                // New mode is the screen's own argument, so the check does not depend on whether
                // initializeNewItem has already given the new item an id.
                val isNewItem = mode == ItemDetailMode.New
                // Outside New mode the flag is never set, so it stays false. It is passed down as
                // false for the whole life of the screen.
                if (isNewItem) {
                    when (autoOpenAction) {
                        AutoOpenAction.SCAN -> {
                            LogUtil.debug(TAG, "自动触发扫码")
                            /* ---------------- 埋点：自动点击扫码 ---------------- */
                            UsageStatsManager.record("item_detail_scan_click")
                            // The flag is set only after the scan request has been issued. If
                            // requestBarcodeScan throws, the flag stays false and the effect can
                            // try again on a later launch.
                            viewModel.requestBarcodeScan()
                            setAutoOpenHandled(hasHandledAutoOpen, true)
                        }
                        // This branch starts nothing and only marks the action as handled, just as
                        // NONE does.
                        AutoOpenAction.AI -> {
                            // TODO 是否需要自动触发AI录入
                            LogUtil.debug(TAG, "自动触发AI录入")
                            setAutoOpenHandled(hasHandledAutoOpen, true)
                        }
                        AutoOpenAction.NONE -> {
                            LogUtil.debug(TAG, "无自动打开动作")
                            setAutoOpenHandled(hasHandledAutoOpen, true)
                        }
                    }
                }
            }
        }

        // Receives the plain Boolean value of the flag, not the state itself. Content therefore
        // recomposes whenever the flag flips.
        ItemDetailScreenContent(
            itemId = itemId,
            mode = mode,
            viewModel = viewModel,
            aiDialogViewModel = aiViewModel,
            autoOpenAction = autoOpenAction,
            hasHandledAutoOpen = readBooleanState(hasHandledAutoOpen)
        )
    }

}
