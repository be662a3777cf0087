package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.datamodel.model.ValidationResult
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.services.BarcodeService
import com.tc.recordanything.services.FieldMappingService
import com.tc.recordanything.ui.screen.hometab.AutoOpenAction
import com.tc.recordanything.util.ExpiryCalculationUtil
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import product.Item
import product.ItemAttribute

class ItemDetailViewModel(
    private val itemRepository: ItemRepository,
    private val categoryRepository: CategoryRepository,
    private var itemId: String
) : ScreenModel {
    val TAG: String = "ItemDetailViewModel"

    private var itemSnapshot: ItemRepository.ItemSnapshot? = null

    private val _state = MutableStateFlow(ItemDetailState())
    val state: StateFlow<ItemDetailState> = _state.asStateFlow()

    private val _config = MutableStateFlow(ItemConfigByTemplate())
    val config: StateFlow<ItemConfigByTemplate> = _config.asStateFlow()

    /**
     * Eager sharing keeps this list in step with the state from creation, even before the UI
     * collects it.
     */
    val attributes: StateFlow<List<ItemAttribute>> = _state
        .map { it.itemAttributes }
        .stateIn(screenModelScope, SharingStarted.Eagerly, emptyList())

    private val fieldMappingService = FieldMappingService()

    private val barcodeService = BarcodeService(fieldMappingService, categoryRepository)

    private val _showMoreMenu = MutableStateFlow(false)
    val showMoreMenu: StateFlow<Boolean> = _showMoreMenu.asStateFlow()

    private val _showAttributeDialog = MutableStateFlow(false)
    val showAttributeDialog: StateFlow<Boolean> = _showAttributeDialog.asStateFlow()

    private val _showDeleteConfirm = MutableStateFlow(false)

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _operationResult = MutableStateFlow<OperationResult?>(null)
    val operationResult: StateFlow<OperationResult?> = _operationResult.asStateFlow()

    private val _showRestoreConfirm = MutableStateFlow(false)

    var autoOpenAction: AutoOpenAction? = null

    var originalAttributes: List<ItemAttribute> = emptyList()

    // 执行恢复操作
    fun performRestore() {
        screenModelScope.launch {
            try {
                _isLoading.value = true
                _showRestoreConfirm.value = false
                val item = _state.value.item
                // 状态为 -8000 时，将状态恢复为 0（未使用）
                var statusRestored = if (item.status == -8000L) {
                    itemRepository.updateItemStatus(item.item_id, 0L)
                } else {
                    true
                }

                // 已归档的数据同时取消归档
                if (item.archived == 1L) {
                    // The && short-circuits: if the status update already failed, the archive flag
                    // is left untouched and the restore reports failure.
                    statusRestored = statusRestored && itemRepository.updateArchiveStatus(item.item_id, false)
                }

                if (statusRestored) {
                    // 重新加载数据
                    val updatedItem = itemRepository.getItemById(item.item_id)
                    // A null reload keeps the old item in state, yet the success message is still
                    // shown because both writes succeeded.
                    updatedItem?.let { newItem ->
                        _state.update { it.copy(item = newItem) }
                    }
                    _operationResult.value = OperationResult.Info("已恢复为未使用状态")
                    // The info message is cleared after two seconds so it does not linger; the
                    // loading flag stays set until this delay ends.
                    delay(2000)
                    _operationResult.value = null
                } else {
                    _operationResult.value = OperationResult.Error("恢复失败，请重试")
                }
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "Error performing restore: ${e.message}", e)
                // Any exception becomes an error result that is never auto-cleared, unlike the
                // success message.
                _operationResult.value = OperationResult.Error("恢复过程中发生错误: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun updateBarcode(barcode: String) {
        updateItem { it.copy(barcode = barcode) }
    }

    // 条码扫描处理
    suspend fun processBarcodeScan(barcode: String) {
        // Mappings are resolved against the current item and attributes; nothing is applied until
        // applyFieldMappings is called with the user's choice.
        val mappings = barcodeService.resolveFieldMappings(barcode, state.value.item, state.value.itemAttributes)
        // An empty mapping list shows an error dialog instead of the mapping dialog, so scanning
        // never changes the item directly.
        if (mappings.isNotEmpty()) {
            LogUtil.debug(TAG, "显示字段映射对话框，共 ${mappings.size} 个字段")
            // 将映射写入待选映射字段，UI 据此显示对话框
            _state.update { it.copy(pendingMappingFields = mappings) }
        } else {
            LogUtil.debug(TAG, "无可用字段映射，显示提示信息")
            _state.update {
                it.copy(
                    showErrorDialog = true,
                    errorMessage = "未从系统库中查询到该条码信息\n（目前支持的条码数大约20%，等待后续完善）"
                )
            }
        }
    }

    fun recalculateExpiryDate() {
        val currentState = _state.value
        val currentItem = currentState.item

        LogUtil.debug(TAG, "recalculateExpiryDate 被调用")
        LogUtil.debug(TAG, "当前模式: ${currentState.expiryInputMode}")
        LogUtil.debug(TAG, "生产日期: ${currentItem.production_date}")
        LogUtil.debug(TAG, "保质期小时: ${currentItem.shelf_life_hours}")
        LogUtil.debug(TAG, "当前到期日期: ${currentItem.expiration_date}")

        // 只有在有生产日期和保质期时才计算，否则清空到期日期
        if ((currentItem.production_date ?: 0L) > 0L &&
            (currentItem.shelf_life_hours ?: 0.0) > 0.0) {
            LogUtil.debug(TAG, "开始计算到期日期...")
            val calculatedExpiry = ExpiryCalculationUtil.computeExpirationTime(currentItem)
            LogUtil.debug(TAG, "计算出的到期日期: $calculatedExpiry")
            // Only expiration_date is replaced, on the item read at the start; any item change
            // made between that read and this update is overwritten.
            _state.update {
                it.copy(
                    item = currentItem.copy(expiration_date = calculatedExpiry)
                )
            }
        } else {
            LogUtil.debug(TAG, "缺少必要信息，清空到期日期")
            // 如果没有生产日期或保质期，清空到期日期
            _state.update {
                it.copy(
                    item = currentItem.copy(expiration_date = null)
                )
            }
        }
    }

    fun dismissDeleteConfirmDialog() {
        _showDeleteConfirm.value = false
    }

    // 以状态 3000 记录一次使用事件
    fun logUsageEvent(onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        val item = state.value.item
        // Only the copy passed here carries status 3000; the item held in state keeps its own
        // status.
        UsageEventHelper.recordUsageEvent(
            item = item.copy(status = 3000L),
            itemRepository = itemRepository,
            scope = screenModelScope,
            onSuccess = { onSuccess() },
            onFailure = onFailure
        )
    }

    // 打开删除确认框并收起菜单
    fun showDeleteConfirmDialog() {
        _showDeleteConfirm.value = true
        _showMoreMenu.value = false
    }

    // 应用属性
    fun applyFieldMappings(checked: Set<String>) {
        var updatedItem = state.value.item
        val updatedAttributes = state.value.itemAttributes.toMutableList()

        // Mappings whose key is not in checked are skipped; an empty set applies nothing but still
        // clears the pending list below.
        state.value.pendingMappingFields.forEach { mapping ->
            if (checked.contains(mapping.key)) {
                updatedItem = mapping.apply(updatedItem, true)
                // applyAttr edits the mutable copy of the attribute list in place, so the state's
                // list is replaced as a whole rather than mutated.
                mapping.applyAttr?.invoke(updatedAttributes, true)
            }
        }

        // Clearing pendingMappingFields here closes the mapping dialog, which is shown while that
        // list is non-empty.
        _state.update {
            it.copy(
                item = updatedItem,
                itemAttributes = updatedAttributes,
                pendingMappingFields = emptyList()
            )
        }
    }

    // 重置验证状态
    fun resetValidation() {
        _state.update { it.copy(validationResult = ValidationResult.valid) }
    }
}
