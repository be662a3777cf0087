/*
 * Screen model behind a usage dialog that records how much of an item was consumed. initialize
 * derives the remaining stock, a default quantity and unit, and the maximum usable amount, and
 * stores them in a single state snapshot. onInputChanged and onUnitSelected validate the input
 * against that snapshot. confirmUsage, deleteUsageRecord and openOnly then write usage records and
 * the updated item through ItemRepository. Every handler reads _state.value and replaces it with a
 * copy, and the handlers that need the item bail out while state.item is still null, so initialize
 * must finish first.
 */
package com.tc.recordanything.presenter.viewmodel

import app.catalog.UnitCatalog
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.util.ProductUnitHelper
import com.tc.recordanything.util.UsageValidationResult
import com.tc.recordanything.util.currentTimeSeconds
import com.tc.recordanything.util.NumberFormatUtils.formatDecimal
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.util.newRandomId
import kotlinx.coroutines.launch
import product.Item
import product.UsageRecord

/**
 * 使用信息弹窗ViewModel
 * 管理使用信息弹窗的状态和业务逻辑
 */
class UsageDialogViewModel : cafe.adriel.voyager.core.model.ScreenModel {
    
    // 数据仓库
    private val itemRepository = ItemRepository()
    
    // 弹窗状态
    private val _state = kotlinx.coroutines.flow.MutableStateFlow(UsageDialogState())
    /**
     * Read-only view of the dialog snapshot; only this class replaces its value, always by
     * assigning a whole new UsageDialogState.
     */
    val state: kotlinx.coroutines.flow.StateFlow<UsageDialogState> = _state
    
    // 错误消息流
    private val _errorMessages = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    /**
     * Error text raised by initialize and by input handlers called before initialization; confirm,
     * delete and open report failures through their onError callbacks instead.
     */
    val errorMessages: kotlinx.coroutines.flow.StateFlow<String?> = _errorMessages
    
    // 加载状态流
    private val _isLoading = kotlinx.coroutines.flow.MutableStateFlow(false)
    /**
     * Set to true at the start of each launched coroutine and back to false in its finally block,
     * so early returns also clear it.
     */
    val isLoading: kotlinx.coroutines.flow.StateFlow<Boolean> = _isLoading
    
    /**
     * 初始化弹窗数据
     * @param item 要使用的物品信息
     * @param existingRecord 现有使用记录，用于编辑模式；为null时为新建模式
     */
    fun initialize(item: Item, existingRecord: UsageRecord?) {
        // Runs asynchronously, so callers cannot assume state holds the item when this function
        // returns.
        screenModelScope.launch {
            _isLoading.value = true
            try {
                // 验证物品数据
                if (item.item_id.isBlank()) {
                    // return@launch still passes through the finally block, so the loading flag is
                    // reset even on this early exit.
                    _errorMessages.value = "物品数据无效"
                    return@launch
                }

                // 计算物品的总库存量（基础单位）
                val totalAvailableBaseQuantity = ProductUnitHelper.calculateStockInBase(item)
                // A null used total is treated as nothing used yet.
                val totalUsedBaseQuantity = item.quantity_used ?: 0.0

                // 计算剩余可用库存
                val remainingAvailableQuantity = if (existingRecord != null) {
                    // 编辑模式：需要把当前记录的使用量加回到剩余可用库存中
                    val currentRecordUsedQuantity = existingRecord.used_quantity ?: 0.0
                    // Unit fallback chain: the record's unit, then the item's usage unit, then the
                    // literal "个".
                    val currentRecordUnit = existingRecord.quantity_unit ?: item.usage_unit ?: "个"

                    // 将当前记录的使用量转换为使用单位
                    val currentRecordQuantityInUsageUnit = if (currentRecordUnit == item.usage_unit) {
                        // When the units already match, convertQuantity is skipped and the record
                        // quantity is used unchanged.
                        currentRecordUsedQuantity
                    } else {
                        // Converts the record's quantity into the item's usage unit so it can be
                        // added back to remaining stock expressed in that unit.
                        ProductUnitHelper.convertQuantity(currentRecordUsedQuantity,
                            currentRecordUnit, item.usage_unit ?: "个")
                    }

                    LogUtil.logger.debug(
                        "UsageDialogViewModel",
                        "编辑模式: 当前记录使用量=$currentRecordUsedQuantity$currentRecordUnit, " +
                                "转换为使用单位=$currentRecordQuantityInUsageUnit${item.usage_unit}"
                    )

                    // 剩余可用库存 = 总库存 - 总使用量 + 当前记录使用量
                    val originalRemainingQuantity = totalAvailableBaseQuantity - totalUsedBaseQuantity
                    // Adds back the amount this record already consumed, so editing does not count
                    // it twice. Example: total 10, used 4, record 2 in the same unit gives 6 + 2 =
                    // 8.
                    val remainingQuantity = originalRemainingQuantity + currentRecordQuantityInUsageUnit

                    LogUtil.logger.debug(
                        "UsageDialogViewModel",
                        "编辑模式: 原剩余可用库存=$originalRemainingQuantity, " +
                                "加上当前记录后=$remainingQuantity"
                    )

                    // A negative remainder is clamped to 0.0, so the maximum derived from it is
                    // never based on negative stock.
                    remainingQuantity.coerceAtLeast(0.0)
                } else {
                    // 新建模式：直接计算
                    (totalAvailableBaseQuantity - totalUsedBaseQuantity).coerceAtLeast(0.0)
                }

                // 计算最大可用量并根据模式设置默认值
                val usageUnit = item.usage_unit ?: "个"

                // 根据模式设置默认值
                val defaultQuantity = if (existingRecord != null) {
                    // In edit mode the dialog opens on the record's own quantity, falling back to
                    // 1.0 when the record has none.
                    existingRecord.used_quantity ?: 1.0
                } else {
                    1.0
                }

                // The initially selected unit is the record's unit when editing, otherwise the
                // item's usage unit.
                val defaultUnit = if (existingRecord != null) {
                    existingRecord.quantity_unit ?: usageUnit
                } else {
                    usageUnit
                }

                // 根据默认单位计算可使用量
                val maxUsableQuantity = ProductUnitHelper.calculateMaxUsableQuantity(
                    remainingAvailableQuantity,
                    usageUnit,  // 原始使用单位（物品默认使用单位）
                    defaultUnit // 当前选中的单位（编辑模式下是记录单位，新建模式下是物品默认单位）
                )
                
                // maxUsableQuantity is expressed in defaultUnit, the unit that starts out
                // selected, so validateInput compares input and maximum in the same unit.
                LogUtil.logger.debug(
                    "UsageDialogViewModel",
                    "初始化完成: 模式=${if (existingRecord != null) "编辑" else "新建"}, " +
                            "最大可用数量=$maxUsableQuantity${defaultUnit}, " +
                            "剩余可用库存=$remainingAvailableQuantity${usageUnit}"
                )
                
                // 更新状态
                _state.value = UsageDialogState(
                    item = item,
                    existingRecord = existingRecord,
                    inputQuantity = defaultQuantity.toString(),
                    selectedUnit = defaultUnit,
                    usageDate = existingRecord?.usage_date ?: currentTimeSeconds(),
                    remainingAvailableQuantity = remainingAvailableQuantity,
                    totalAvailableQuantity = totalAvailableBaseQuantity,
                    usageUnit = usageUnit,
                    maxUsableQuantity = maxUsableQuantity,
                    isEditMode = existingRecord != null
                )
                
            } catch (e: Exception) {
                // On failure the previous state is left in place; after a failed first
                // initialization, item stays null and the other handlers refuse to act.
                _errorMessages.value = "初始化失败: ${e.message}"
                LogUtil.logger.errorWithThrowable("UsageDialogViewModel", "初始化失败", e)
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 处理输入变化
     */
    fun onInputChanged(input: String) {
        val currentState = _state.value
        // Guards against input arriving before initialize has stored an item.
        if (currentState.item == null) {
            _errorMessages.value = "物品数据未初始化"
            return
        }

        // The raw text is stored even when it is invalid, together with its validation result,
        // which confirmUsage later reads instead of revalidating.
        _state.value = currentState.copy(
            inputQuantity = input,
            validationResult = validateInput(input, currentState.selectedUnit, currentState)
        )
    }
    
    /**
     * 处理单位选择
     */
    fun onUnitSelected(unit: String) {
        // Changing the unit also changes the maximum, because the remaining stock is re-expressed
        // in the newly chosen unit.
        val currentState = _state.value
        if (currentState.item == null) {
            _errorMessages.value = "物品数据未初始化"
            return
        }

        // 更新最大可用量
        val maxUsableQuantity = ProductUnitHelper.calculateMaxUsableQuantity(
            currentState.remainingAvailableQuantity,
            currentState.usageUnit,
            unit
        )
        
        // Validation receives a copy that already carries the new maximum, because validateInput
        // reads state.maxUsableQuantity and currentState still holds the old one.
        _state.value = currentState.copy(
            selectedUnit = unit,
            maxUsableQuantity = maxUsableQuantity,
            validationResult = validateInput(
                currentState.inputQuantity, unit,
                currentState.copy(maxUsableQuantity = maxUsableQuantity)
            )
        )
    }
    
    /**
     * 处理使用日期变化
     */
    fun onUsageDateChanged(usageDate: Long) {
        // Only the date changes; there is no item check and no revalidation, since the date plays
        // no part in validation.
        val currentState = _state.value
        _state.value = currentState.copy(
            usageDate = usageDate
        )
    }
    
    /**
     * 验证输入
     */
    private fun validateInput(
        quantityText: String,
        unit: String,
        state: UsageDialogState
    ): UsageValidationResult {
        // Checked separately because validateInput can be handed any snapshot.
        if (state.item == null) {
            return UsageValidationResult(false, "物品数据未初始化")
        }

        // Text that cannot be parsed becomes 0.0, so input like "abc" fails with the "must be
        // greater than 0" message rather than a parse error.
        val quantity = quantityText.toDoubleOrNull() ?: 0.0
        
        // The branches are checked in order: blank text first, then non-positive values, then the
        // upper bound, and only then the helper's detailed check.
        return when {
            quantityText.isBlank() -> {
                UsageValidationResult(false, "请输入数量")
            }
            quantity <= 0 -> {
                UsageValidationResult(false, "使用数量必须大于0")
            }
            // Example: with a maximum of 5 and an input of 6, the result is invalid and the
            // message quotes the formatted maximum and the selected unit.
            quantity > state.maxUsableQuantity -> {
                val message = "最多可使用 ${formatDecimal(state.maxUsableQuantity)} $unit"
                UsageValidationResult(false, message)
            }
            else -> {
                // 使用ProductUnitHelper进行详细验证
                val helperResult = ProductUnitHelper.validateUsageQuantity(
                    quantity, unit,
                    state.remainingAvailableQuantity,
                    state.usageUnit
                )
                // The helper's result is returned unchanged, so its message reaches the user as
                // is.
                helperResult
            }
        }
    }
    
    /**
     * 确认使用
     */
    fun confirmUsage(
        onSuccess: (Item?) -> Unit,
        onError: (String) -> Unit
    ) {
        // Submits the dialog on the model's scope; both outcomes are reported through the
        // callbacks rather than through errorMessages.
        screenModelScope.launch {
            _isLoading.value = true
            try {
                val currentState = _state.value
                if (currentState.item == null) {
                    onError("物品数据未初始化")
                    return@launch
                }

                // Relies on the result stored by the last onInputChanged or onUnitSelected call;
                // initialize does not set it, so the snapshot's default applies until the user
                // edits.
                val validationResult = currentState.validationResult
                if (!validationResult.isValid) {
                    onError(validationResult.errorMessage ?: "输入数据无效")
                    return@launch
                }
                
                // Parsed again from the stored text; the validation above already rejected blank
                // and non-positive input.
                val quantity = currentState.inputQuantity.toDoubleOrNull() ?: 0.0
                
                // 处理使用记录
                val updatedItem = if (currentState.isEditMode) {
                    // Edit mode adjusts the used total by the difference between the new and old
                    // quantities rather than adding the full amount.
                    updateExistingUsage(currentState, quantity)
                } else {
                    createNewUsage(currentState, quantity)
                }
                
                // null comes back when the item or record is missing, when the repository save
                // fails, or, in edit mode, when an exception was caught inside
                // updateExistingUsage.
                if (updatedItem != null) {
                    onSuccess(updatedItem)
                } else {
                    onError("操作失败")
                }
                
            } catch (e: Exception) {
                // Exceptions from createNewUsage reach this handler; updateExistingUsage catches
                // its own exceptions and returns null.
                onError("操作失败: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 创建新的使用记录
     */
    private suspend fun createNewUsage(
        state: UsageDialogState,
        quantity: Double
    ): Item? {
        // Returns null when no item is present, which confirmUsage reports as a failure.
        val currentItem = state.item ?: return null

        // 实际使用量不超过最大可用量
        val actualUsedQuantity = quantity.coerceAtMost(state.maxUsableQuantity)

        // 将实际使用量转换为使用单位
        val quantityInUsageUnit = if (state.selectedUnit == state.usageUnit) {
            // The quantity is added to quantity_used only after it has been converted into the
            // usage unit.
            actualUsedQuantity
        } else {
            // Converts from the selected unit into the usage unit, the unit in which quantity_used
            // and the remaining stock are kept.
            ProductUnitHelper.convertQuantity(
                actualUsedQuantity,
                state.selectedUnit, state.usageUnit
            )
        }

        // 原已使用量 + 本次使用量 = 新已使用量
        val newTotalUsedQuantity = (currentItem.quantity_used ?: 0.0) + quantityInUsageUnit

        // 剩余可用量 - 本次使用量 = 新剩余可用量
        val newRemainingAvailableQuantity = state.remainingAvailableQuantity - quantityInUsageUnit
        // The branches are tried in order. Only an exact 0.0 remainder counts as used up; any
        // other value falls through to the next branches.
        val newStatus = when {
            // 使用后总量为0，更新状态为已用完
            newRemainingAvailableQuantity == 0.0 -> {
                // For example, 3 remaining minus a 3 used here gives exactly 0.0 and selects this
                // branch.
                LogUtil.logger.debug("UsageDialogViewModel", "状态更新: 已用完")
                -7000L
            }

            // 首次使用，更新状态为已开封
            UnitCatalog.isKnownUnit(state.selectedUnit) &&
                    !ProductUnitHelper.isOpenableType(currentItem.item_type_id) -> {
                LogUtil.logger.debug("UsageDialogViewModel", "状态更新: 首次使用，标记为已开封")
                // Chosen when the selected unit is known to UnitCatalog and the item type is not
                // one that ProductUnitHelper.isOpenableType accepts; any other case gets the 3000
                // status.
                4000L
            }

            // 正常状态，更新状态为使用中
            else -> 3000L
        }

        // 创建使用记录
        val randomId = newRandomId()
        
        // Arguments are positional. The record stores actualUsedQuantity in the selected unit, not
        // converted, with a note only when the clamped quantity differs from the entered one.
        val usageRecord = UsageRecord(
            0L,
            randomId, // 自动生成
            currentItem.item_id,
            actualUsedQuantity,
            state.selectedUnit,
            "CONSUMPTION",
            if (quantity != actualUsedQuantity) {
                "原计划使用${quantity}${state.selectedUnit}，实际使用${actualUsedQuantity}${state.selectedUnit}"
            } else null,
            state.usageDate,
            null,
            null,
            currentTimeSeconds(),
            currentTimeSeconds(),
            0L,
            null
        )
        
        // 如果开封日期为空，则以使用日期作为开封日期
        val newOpenDate = if (currentItem.open_date == null && UnitCatalog.isKnownUnit(state.selectedUnit)) {
            // An open date is filled in only when none exists and the selected unit is known to
            // UnitCatalog; an existing open date is kept.
            state.usageDate
        } else {
            currentItem.open_date
        }

        // 更新物品已使用量
        val updatedItem = currentItem.copy(
            open_date = newOpenDate,
            status = newStatus,
            quantity_used = newTotalUsedQuantity,
            updated_at = currentTimeSeconds()
        )
        
        // 保存到数据库
        itemRepository.insertUsageRecord(usageRecord)
        // Only updateItem's result decides success; the usage record is inserted first and its
        // outcome is not checked.
        val success = itemRepository.updateItem(updatedItem)
        
        return if (success) updatedItem else null
    }
    
    /**
     * 更新现有使用记录
     * 
     * @param state 使用弹窗的当前状态
     * @param newQuantity 新的使用量
     * @return 更新后的库存物品，失败时返回null
     */
    private suspend fun updateExistingUsage(state: UsageDialogState, newQuantity: Double): Item? {
        // Edit mode needs both the item and the record being edited; if either is missing, the
        // function returns null.
        val currentItem = state.item ?: return null
        val existingRecord = state.existingRecord ?: return null

        // A null recorded quantity is treated as 0, so the whole new quantity counts as the
        // change.
        val oldQuantity = existingRecord.used_quantity ?: 0.0

        // 原记录单位，缺省时为使用单位
        val oldUnit = existingRecord.quantity_unit ?: state.usageUnit
        
        LogUtil.logger.debug(
            "UsageDialogViewModel",
            "更新使用记录: 旧数量=$oldQuantity$oldUnit, 新数量=$newQuantity${state.selectedUnit}"
        )

        // Any exception in the steps below is logged and turned into null, which confirmUsage
        // reports as a failure.
        return try {
            // 1. 将旧数量从记录单位转换为选择单位
            val oldQuantityInUsageUnit = if (oldUnit == state.selectedUnit) {
                oldQuantity
            } else {
                // The old quantity is brought into the selected unit so it can be subtracted
                // directly from the newly entered quantity.
                ProductUnitHelper.convertQuantity(oldQuantity, oldUnit, state.selectedUnit)
            }
            
            LogUtil.logger.debug(
                "UsageDialogViewModel",
                "单位统一: 旧数量=$oldQuantityInUsageUnit${state.selectedUnit}, " +
                        "新数量=$newQuantity${state.selectedUnit}"
            )

            // 2. 计算数量差异（都使用选择单位）
            val quantityDifferenceInSelectedUnit = newQuantity - oldQuantityInUsageUnit
            LogUtil.logger.debug(
                "UsageDialogViewModel",
                "数量差异（选择单位）: $quantityDifferenceInSelectedUnit${state.selectedUnit}"
            )

            // 3. 转换为使用单位
            val quantityDifferenceInUsageUnit = if (state.selectedUnit == state.usageUnit) {
                // Example in one unit: old 2, new 3 gives a difference of 1. Going from 3 down to
                // 2 gives −1, which lowers the used total.
                quantityDifferenceInSelectedUnit
            } else {
                ProductUnitHelper.convertQuantity(
                    quantityDifferenceInSelectedUnit,
                    state.selectedUnit, state.usageUnit
                )
            }
            LogUtil.logger.debug(
                "UsageDialogViewModel",
                "数量差异（使用单位）: $quantityDifferenceInUsageUnit${state.usageUnit}"
            )

            // 4. 计算新的总使用量 = 原有总使用量 + 差异量
            val oldTotalUsedQuantity = currentItem.quantity_used ?: 0.0
            // Continuing the example: a used total of 4 plus a difference of 1 gives 5, expressed
            // in the usage unit.
            val newTotalUsedQuantity = oldTotalUsedQuantity + quantityDifferenceInUsageUnit

            // 5. 计算新的剩余可用量
            val newRemainingQuantity = state.totalAvailableQuantity - newTotalUsedQuantity
            LogUtil.logger.debug(
                "UsageDialogViewModel",
                "新已使用量: $newTotalUsedQuantity${state.usageUnit}, " +
                        "剩余总量: $newRemainingQuantity${state.usageUnit}"
            )

            // 6. 根据剩余数量更新状态
            val newStatus = resolveStatus(
                currentStatus = currentItem.status,
                newRemainingQuantity = newRemainingQuantity,
                openDate = currentItem.open_date,
                quantityUnit = state.selectedUnit,
                itemOpenDate = currentItem.open_date,
                itemTypeId = currentItem.item_type_id
            )
            // The status comes from resolveStatus. A remainder at or below 0 gives −7000; a
            // previously −7000 item with stock left gives 3000; otherwise the open rule applies or
            // the current status is kept.
            LogUtil.logger.debug("UsageDialogViewModel", "最终状态: $newStatus")

            // The edited record keeps its id and other fields. It takes the new quantity in the
            // selected unit, the chosen date, and a fresh update time.
            val updatedRecord = existingRecord.copy(
                used_quantity = newQuantity,
                quantity_unit = state.selectedUnit,
                usage_date = state.usageDate,
                updated_at = currentTimeSeconds()
            )

            // The used total is clamped at 0, and the open date follows the same
            // fill-only-if-missing rule as a new usage.
            val updatedItem = currentItem.copy(
                open_date = if (currentItem.open_date == null && UnitCatalog.isKnownUnit(state.selectedUnit)) {
                    state.usageDate
                } else {
                    currentItem.open_date
                },
                quantity_used = newTotalUsedQuantity.coerceAtLeast(0.0),
                status = newStatus,
                updated_at = currentTimeSeconds()
            )

            // The record is updated before the item, and only the item save's result is checked.
            itemRepository.updateUsageRecord(updatedRecord)
            val success = itemRepository.updateItem(updatedItem)
            
            if (success) {
                LogUtil.logger.debug("UsageDialogViewModel", "使用记录更新成功")
                updatedItem
            } else {
                LogUtil.logger.error("UsageDialogViewModel", "使用记录更新失败")
                null
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("UsageDialogViewModel", "更新使用记录时发生错误", e)
            null
        }
    }
    
    /**
     * 统一状态判定函数
     *
     * 判定逻辑优先级：
     * 1. 剩余量 <= 0 → 已用完（-7000）
     * 2. 当前状态是已用完，但剩余量 > 0 → 使用中（3000）
     * 3. 单位满足UnitCatalog且物品类型不是可开封类型 → 已开封（4000）
     * 4. 当前状态是已用完 → 使用中（3000）
     * 5. 其他情况 → 保持原状态
     */
    private fun resolveStatus(
        currentStatus: Long,
        newRemainingQuantity: Double,
        openDate: Long?,
        quantityUnit: String,
        itemOpenDate: Long?,
        itemTypeId: Long?
    ): Long {
        // Rules are evaluated top to bottom, and the first match wins. Example: current status
        // 3000, remaining 2, and a unit unknown to UnitCatalog keep the status at 3000.
        return when {
            // 规则1: 剩余量归0，标记为已用完
            newRemainingQuantity <= 0.0 -> {
                LogUtil.logger.debug("UsageDialogViewModel", "状态更新: 已用完")
                -7000L
            }

            // 规则2: 之前是已用完，现在有剩余，恢复到使用中
            currentStatus == -7000L && newRemainingQuantity > 0.0 -> {
                LogUtil.logger.debug("UsageDialogViewModel", "状态更新: 从已用完恢复到使用中")
                3000L
            }

            // 规则3: 标记为已开封
            UnitCatalog.isKnownUnit(quantityUnit) && !ProductUnitHelper.isOpenableType(itemTypeId) -> {
                LogUtil.logger.debug("UsageDialogViewModel", "状态更新: 首次使用，标记为已开封")
                4000L
            }

            // 规则4: 之前是已用完，恢复到使用中
            currentStatus == -7000L -> 3000L

            // 默认情况：保持原状态
            else -> currentStatus
        }
    }
    
    /**
     * 删除使用记录
     */
    fun deleteUsageRecord(
        onSuccess: (Item?) -> Unit,
        onError: (String) -> Unit
    ) {
        // Deletes the record being edited and subtracts its quantity from the item's used total.
        screenModelScope.launch {
            _isLoading.value = true
            try {
                val currentState = _state.value
                if (currentState.item == null) {
                    onError("物品数据未初始化")
                    return@launch
                }
                
                // Only available in edit mode, because a new usage has no record to remove.
                val existingRecord = currentState.existingRecord ?: run {
                    onError("没有可删除的使用记录")
                    return@launch
                }
                
                // Always converted from the record's unit (or the usage unit when it is null) into
                // the usage unit before being subtracted from quantity_used.
                val deleteQuantity = ProductUnitHelper.convertQuantity(
                    existingRecord.used_quantity ?: 0.0,
                    existingRecord.quantity_unit ?: currentState.usageUnit,
                    currentState.usageUnit
                )

                // 计算新的总已使用量
                val originalTotalUsedQuantity = currentState.item.quantity_used ?: 0.0
                // deleteQuantity is subtracted after conversion from the record's unit to the
                // usage unit.
                val newTotalUsedQuantity = originalTotalUsedQuantity - deleteQuantity
                
                // 更新物品状态
                val updatedItem = currentState.item.copy(
                    quantity_used = newTotalUsedQuantity.coerceAtLeast(0.0),
                    status = if (newTotalUsedQuantity <= 0.0) {
                        // The status is tested against the unclamped total, so any total at or
                        // below zero resets the status to 0.
                        0L // 已使用量为0时重置状态
                    } else {
                        3000L // 否则为使用中
                    },
                    updated_at = currentTimeSeconds()
                )
                
                // 删除记录并保存物品
                val deleteSuccess = itemRepository.deleteUsageRecord(existingRecord.record_id)
                // The item is saved only after the record deletion succeeds; if deletion fails,
                // the item is left untouched and the error callback runs.
                val saveSuccess = if (deleteSuccess) {
                    itemRepository.updateItem(updatedItem)
                } else {
                    false
                }
                
                if (saveSuccess) {
                    onSuccess(updatedItem)
                } else {
                    onError("删除失败")
                }
                
            } catch (e: Exception) {
                onError("删除失败: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 开封操作
     * 只更新物品的开封日期，不记录使用量
     */
    fun openOnly(
        onSuccess: (Item?) -> Unit,
        onError: (String) -> Unit
    ) {
        // Marks the item as opened now without creating a usage record. It overwrites any existing
        // open date and sets the status to 4000.
        screenModelScope.launch {
            _isLoading.value = true
            try {
                val currentState = _state.value
                if (currentState.item == null) {
                    onError("物品数据未初始化")
                    return@launch
                }
                
                // 更新物品的开封日期
                val updatedItem = currentState.item.copy(
                    open_date = currentTimeSeconds(),
                    status = 4000L, // 更新状态为已开封
                    updated_at = currentTimeSeconds()
                )
                
                // 保存到数据库
                val success = itemRepository.updateItem(updatedItem)

                // Success depends only on updateItem; the callback receives the in-memory updated
                // copy.
                if (success) {
                    onSuccess(updatedItem)
                } else {
                    onError("开封操作失败")
                }
                
            } catch (e: Exception) {
                onError("操作失败: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Adds nothing beyond the superclass's disposal; coroutines on screenModelScope are tied to
     * this model's lifecycle.
     */
    override fun onDispose() {
        super.onDispose()
    }
}
