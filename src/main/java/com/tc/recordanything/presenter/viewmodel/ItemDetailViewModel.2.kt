package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ItemDetailViewModel(
    private val itemRepository: ItemRepository,
    private val templateRepository: TemplateRepository,
    private val categoryRepository: CategoryRepository,
    private val attributeRepository: AttributeRepository,
    private val itemTemplateRepository: ItemTemplateRepository,
    private val categoryUseCase: CategoryUseCase,
) : ScreenModel {
    val logTag = "ItemDetailViewModel"

    // UI state
    private val _state = MutableStateFlow(ItemDetailState())
    val state: StateFlow<ItemDetailState> = _state.asStateFlow()

    private val _selectedItemFlow = MutableStateFlow<OperationResult?>(null)

    private val _editingCategory = MutableStateFlow(false)

    private val _showDialog = MutableStateFlow(false)

    private val _addingAttribute = MutableStateFlow(false)

    private val _showDeleteConfirm = MutableStateFlow(false)

    fun onBarcodeScanned(barcode: String) {
        // The barcode is written into the name at once, before the duplicate lookup finishes, so
        // the field is filled even when the confirmation dialog appears.
        updateName(barcode)
        screenModelScope.launch {
            LogUtil.info(logTag, "开始处理条形码扫描: $barcode")
            val duplicateItems = fieldMappingService.findItemsByBarcode(barcode)
            // Any match opens the confirmation dialog and skips checkTemplateId; only a barcode
            // with no matching items goes straight to the template check.
            if (duplicateItems.isNotEmpty()) {
                LogUtil.info(logTag, "发现 ${duplicateItems.size} 个相同条码的物品")
                // 已有相同条码的物品，弹出确认框
                _state.update {
                    it.copy(
                        showScanConfirmationDialog = true,
                        scannedBarcode = barcode,
                        duplicateItems = duplicateItems,
                    )
                }
            } else {
                checkTemplateId(barcode)
            }
        }
    }

    fun setItemPath(path: List<String>) {
        _state.update {
            it.copy(
                item = it.item.copy(category_name = path.last()),
                inputPath = path,
            )
        }
    }

    fun setRecordType(recordType: Long) {
        updateItem { it.copy(record_type = recordType) }
        LogUtil.info(logTag, "使用记录类型更改为: $recordType")
    }

    // 重置状态
    fun resetState() {
        // Only loading and error are cleared; the item, path and dialog fields keep their values.
        _state.update {
            it.copy(
                isLoading = false,
                error = null,
            )
        }
    }

    fun hideDeleteDialog() {
        _showDeleteConfirm.value = false
    }

    /**
     * 执行删除操作
     */
    fun performDelete() {
        screenModelScope.launch {
            try {
                // The confirm flag stays true while the delete runs and is always cleared in
                // finally, whether the call succeeds, fails or throws.
                _showDeleteConfirm.value = true
                _editingCategory.value = false
                // 调用删除接口
                val success = itemRepository.deleteItem2(state.value.item.item_id)

                if (success) {
                    // On success the message is published, held for 1 s, then reset to null so the
                    // result is shown once rather than kept in the flow.
                    _selectedItemFlow.value = OperationResult.Success("物品删除成功,即将自动退出界面！")
                    // 添加延迟清除结果的逻辑
                    delay(1000) // 显示成功消息一段时间
                    _selectedItemFlow.value = null // 清除消息
                } else {
                    // A false result is reported without logging, and the error message is left in
                    // place with no timed clear.
                    _selectedItemFlow.value = OperationResult.Error("删除失败，请重试")
                }
            } catch (e: Exception) {
                LogUtil.error(logTag, "Error performing delete: ${e.message}", e)
                _selectedItemFlow.value = OperationResult.Error("删除过程中发生错误: ${e.message}")
            } finally {
                _showDeleteConfirm.value = false
            }
        }
    }

    fun removeAttribute(id: String) {
        _state.update { state ->
            state.copy(
                itemAttributes =
                    state.itemAttributes.filter {
                        // Every attribute with this id is removed; an unknown id leaves the list
                        // unchanged.
                        it.attribute_id != id
                    },
            )
        }
    }

    fun performDiscard() {
        screenModelScope.launch {
            try {
                _showDeleteConfirm.value = true
                _showDialog.value = false
                // 调用丢弃接口
                val success = itemRepository.discardItem(state.value.item.item_id)

                if (success) {
                    _selectedItemFlow.value = OperationResult.Success("物品已丢弃")
                    // 更新状态为丢弃状态
                    _state.update {
                        // Only the local copy's item_type is set to -8000L after a successful
                        // discard, so the screen reflects it without reloading the item.
                        it.copy(
                            item = it.item.copy(item_type = -8000L),
                        )
                    }
                    // 添加延迟清除结果的逻辑
                    delay(2000) // 显示成功消息一段时间
                    _selectedItemFlow.value = null // 清除消息
                } else {
                    _selectedItemFlow.value = OperationResult.Error("丢弃失败，请重试")
                }
            } catch (e: Exception) {
                LogUtil.error(logTag, "Error performing discard: ${e.message}", e)
                _selectedItemFlow.value = OperationResult.Error("丢弃过程中发生错误: ${e.message}")
            } finally {
                _showDeleteConfirm.value = false
            }
        }
    }

    fun showDeleteDialog() {
        _showDeleteConfirm.value = true
        _showDialog.value = false
    }
}
