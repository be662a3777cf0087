package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.services.FieldMappingService
import com.tc.recordanything.util.ExpiryCalculationUtil
import com.tc.recordanything.util.ExpiryInputUnit
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import product.Item
import product.ItemAttribute

class ItemDetailViewModel(
    private val itemRepository: ItemRepository,
    private val categoryRepository: CategoryRepository,
    private val fieldMappingService: FieldMappingService,
    private val itemId: String? = null,
    private val mode: ItemDetailMode,
    private val copyItemId: String? = null,
    private val prefillItemTypeId: Long? = null,
    private val prefillCategoryId: String? = null,
    private val prefillLocationId: String? = null,
    private val prefillStorageId: String? = null
) : ScreenModel {
    val logTag = "ItemDetailViewModel"

    private val _uiState = MutableStateFlow(ItemDetailState())
    val uiState: StateFlow<ItemDetailState> = _uiState

    private val _selectedCategory = MutableStateFlow<String?>(null)
    val selectedCategoryId: StateFlow<String?> = _selectedCategory

    // 归档状态
    private val _isArchived = MutableStateFlow(false)

    private val _itemAttributes = MutableStateFlow<List<ItemAttribute>>(emptyList())
    val itemAttributes: StateFlow<List<ItemAttribute>> = _itemAttributes

    private val _showDeleteConfirm = MutableStateFlow(false)
    val showDeleteConfirm: StateFlow<Boolean> = _showDeleteConfirm

    val isEditing: StateFlow<Boolean> = MutableStateFlow(true)

    val isAddingAttribute: StateFlow<Boolean> = MutableStateFlow(false)

    private val _isBusy = MutableStateFlow(false)
    val isBusy: StateFlow<Boolean> = _isBusy

    private val _operationResult = MutableStateFlow<OperationResult?>(null)
    val operationResult: StateFlow<OperationResult?> = _operationResult

    private val _barcode = MutableStateFlow<String?>(null)
    val barcode: StateFlow<String?> = _barcode

    private var itemFilter = ItemRepository.ItemSearchCriteria()

    // 标记位，记录是否已经初始化过
    private var hasInitialized = false
    private var lastInitializedBarcode: String? = null // 记录最后一次初始化的条码

    private var prefillCategoryRouteId: String? = null

    private var prefillLocationRouteId: String? = null

    private var prefillStorageRouteId: String? = null

    fun onEditCustomAttributeSnapshot(attributeId: String, name: String, desc: String?, unit: String?) {
        screenModelScope.launch {
            // updateTime is passed as 0L and templateId as null; the local list is patched only
            // after this call returns.
            itemRepository.updateItemAttributeSnapshotFields2(
                attributeId = attributeId,
                attributeName = name,
                description = desc,
                unit = unit,
                templateId = null,
                updateTime = 0L
            )

            // 更新本地状态
            _uiState.update { state ->
                state.copy(
                    itemAttributes = state.itemAttributes.map { attr ->
                        if (attr.attribute_id == attributeId) {
                            attr.copy(
                                attribute_name = name,
                                description = desc,
                                unit = unit
                            )
                        } else attr
                    }
                )
            }

            LogUtil.logger.debug(logTag, "属性快照已更新: $attributeId")
        }
    }

    fun setErrorMessage(message: String?) {
        _uiState.update {
            it.copy(showErrorDialog = true, errorMessage = message)
        }
    }

    // 确保只在必要的情况下初始化
    fun ensureInitialized() {
        // Skips reloading only when already initialized for the same barcode value; a changed
        // barcode since the last run triggers a fresh load even after the first initialization.
        if (hasInitialized && _barcode.value == lastInitializedBarcode) {
            LogUtil.logger.debug(logTag, "ensureInitialized: already initialized")
            return
        }

        // Flags are set before the coroutine starts, so a second call arriving while loading is
        // still in progress returns early instead of launching a duplicate load.
        hasInitialized = true
        lastInitializedBarcode = _barcode.value

        screenModelScope.launch {
            LogUtil.logger.debug(logTag, "ensureInitialized with saved params: itemId=$itemId, mode=$mode, copyItemId=$copyItemId, prefillItemTypeId=$prefillItemTypeId, prefillCategoryId=$prefillCategoryId, prefillLocationId=$prefillLocationId, prefillStorageId=$prefillStorageId")
            // Initial data is loaded before the item within one coroutine, so loadItem runs only
            // after loadInitialData has returned.
            loadInitialData()
            loadItem()
        }
    }

    // 仅在直接输入模式下处理到期日期
    fun onExpiryDateChange(expiryDate: Long?) {
        // Changes from the picker are ignored unless the mode is Direct, so a date computed in
        // Calculate mode is not overwritten.
        if (_uiState.value.expiryInputMode == ExpiryInputMode.Direct) {
            LogUtil.logger.debug(logTag, "处理到期日期变化（直接模式）: $expiryDate")
            updateItem { it.copy(expiry_date = expiryDate) }
        }
    }

    fun syncExpiryUiState() {
        val item = _uiState.value.item
        LogUtil.logger.debug(logTag, "同步保质期UI状态")
        // Mode and unit/value are derived from the stored item, so the expiry inputs match the
        // data after loading or copying.
        val mode = ExpiryCalculationUtil.determineExpiryInputMode(item.production_date, item.shelf_life_hours)
        val (unit, value) = ExpiryCalculationUtil.hoursToUnitValue(item.shelf_life_hours)
        LogUtil.logger.debug(logTag, "保质期状态同步: mode=$mode, unit=$unit, value=$value, productionDate=${item.production_date}, shelfLifeHours=${item.shelf_life_hours}")
        _uiState.update {
            it.copy(expiryInputMode = mode, expiryInputUnit = unit, expiryInputValue = value)
        }
        // In Calculate mode the expiry date is recomputed from production date and shelf life,
        // keeping the shown date consistent with the inputs.
        if (mode == ExpiryInputMode.Calculate) {
            recalculateExpiryDate()
        }
    }

    fun toggleArchiveStatus() {
        val currentItem = _uiState.value.item
        // The archived flag is read before the coroutine starts, so the toggle target and the
        // success message both reflect the state at tap time.
        val isArchived = currentItem.archived == 1L
        screenModelScope.launch {
            _isBusy.value = true
            try {
                val success = itemRepository.updateArchiveStatus(currentItem.item_id, !isArchived)
                if (!success) {
                    showError("操作失败，请重试")
                } else {
                    // The item is reread after a successful update; if that read returns null, the
                    // state and message stay unchanged.
                    val updatedItem = itemRepository.getItemById(currentItem.item_id)
                    if (updatedItem != null) {
                        _uiState.update { it.copy(item = updatedItem) }
                        _operationResult.value = OperationResult.Info(
                            if (isArchived) "取消归档成功" else "归档成功"
                        )
                        // The info result is shown for two seconds and then cleared; isBusy stays
                        // true during this wait because the finally block runs after it.
                        delay(2000L)
                        _operationResult.value = null
                    }
                }
            } catch (e: Exception) {
                LogUtil.logger.error(logTag, "Error toggling archive status: ${e.message}", e)
                showError("操作发生错误")
            } finally {
                // Runs on success, failure and exception alike, so the busy flag never stays set
                // after the operation ends.
                _isBusy.value = false
            }
        }
    }

    fun onExpiryUnitChange(unit: ExpiryInputUnit) {
        LogUtil.logger.debug(logTag, "保质期单位变化: $unit")
        _uiState.update { it.copy(expiryInputUnit = unit) }
        val value = uiState.value.expiryInputValue
        // A typed value is reinterpreted in the new unit, changing the stored shelf life; for
        // example, a value of "3" switched to a larger unit yields more hours.
        if (value.isNotEmpty()) {
            updateShelfLife(ExpiryCalculationUtil.parseToHours(value, unit))
            return
        }
        // 没有输入值时按新单位重新显示已有保质期
        val formatted = ExpiryCalculationUtil.formatHoursForUnit(uiState.value.item.shelf_life_hours, unit)
        _uiState.update { it.copy(expiryInputValue = formatted) }
    }

    fun updateAttributes(attributes: List<ItemAttribute>) {
        _uiState.update { it.copy(itemAttributes = attributes) }
    }

    fun onExpiryValueChange(value: String) {
        LogUtil.logger.debug(logTag, "保质期输入值变化: $value")
        _uiState.update { it.copy(expiryInputValue = value) }
        // Uses the unit from the state that has just been updated, so the hours conversion always
        // pairs the new text with the current unit.
        updateShelfLife(ExpiryCalculationUtil.parseToHours(value, uiState.value.expiryInputUnit))
    }
}
