package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.datamodel.model.ValidationResult
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.services.BarcodeService
import com.tc.recordanything.services.FieldMappingService
import com.tc.recordanything.ui.screen.hometab.AutoOpenAction
import com.tc.recordanything.util.ExpiryInputUnit
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import defaults.AppDefaults
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import product.Item

class ItemDetailViewModel(
    private var itemId: String?,
    private var itemTypeId: Long?,
    private var categoryName: String?,
    private var pendingBarcode: String?,
    private var mode: ItemDetailMode,
    private var autoOpenAction: AutoOpenAction,
    private val itemRepository: ItemRepository,
    private val categoryRepository: CategoryRepository,
    private val barcodeService: BarcodeService,
    val fieldMappingService: FieldMappingService
) : ScreenModel {
    /**
     * Derived from the runtime class name, so log lines follow the class if it is renamed or
     * subclassed.
     */
    val logTag: String = javaClass.simpleName

    data class ItemDetailState(
        val item: Item,
        val itemAttributes: List<MutableItemAttribute>,
        val reminderSets: List<MutableReminderSet>,
        val availableItemTypes: List<ItemType> = emptyList(),
        val allAttributeTemplates: List<AttributeTemplate> = emptyList(),
        val availableReminderTemplates: List<ReminderType> = emptyList(),
        val allCategoriesGrouped: Map<String, List<Category>> = emptyMap(),
        val availableUnits: List<String> = emptyList(),
        val mode: ItemDetailMode = ItemDetailMode.VIEW,
        // 浏览/编辑态：是否处于可编辑状态（与模式无关）
        val isEditing: Boolean = false,
        val selectedTabIndex: Int = 0,
        val showExpiryFields: Boolean = false,
        val expiryInputMode: ExpiryInputMode = ExpiryInputMode.Calculate,
        val validationResult: ValidationResult = ValidationResult(),
        val saveCompleted: Boolean = false,
        val showErrorDialog: Boolean = false,
        val showMsgTip: Boolean = false,
        val messageTip: String? = null,
        val errorMessage: String? = null,
        val categoryIndexes: CategoryRepository.CategoryIndexes = CategoryRepository.CategoryIndexes(),
        val categoryPath: List<Category> = emptyList(),
        val locationPath: List<Category> = emptyList(),
        val storagePath: List<Category> = emptyList(),
        val pendingMappingFields: List<FieldMapRule> = emptyList(),
        val expiryInputUnit: ExpiryInputUnit = ExpiryInputUnit.DAYS,
        val expiryInputValue: String = "",
        // 操作状态
        val operationInProgress: Boolean = false,
        val operationMessage: String? = null,
        // 重复条码对话框
        val showDuplicateBarcodeDialog: Boolean = false,
        val duplicateBarcode: String? = "",
        val duplicateItems: List<DuplicateItemInfo> = emptyList(),
        // 操作结果
        val operationSuccess: Boolean = false,
        // 使用统计
        val totalUsageCount: Int = 0,
        val monthlyUsageCount: Int = 0
    )

    private val _uiState = MutableStateFlow(
        ItemDetailState(
            item = Item(name = "", item_type_id = when (mode) {
                ItemDetailMode.ADD -> itemTypeId
                else -> 1L
            }),
            itemAttributes = listOf(),
            reminderSets = listOf(),
            mode = mode
        )
    )
    val uiState: StateFlow<ItemDetailState> = _uiState.asStateFlow()

    private val _expiryInputVisible = MutableStateFlow(false)

    // 新增字段菜单
    private val _showAddAttributeMenu = MutableStateFlow(false)
    val showAddAttributeMenu: StateFlow<Boolean> = _showAddAttributeMenu.asStateFlow()

    private val _archiveState = MutableStateFlow(false)

    fun hideAddAttributeMenu() {
        _showAddAttributeMenu.value = false
    }

    // ===== 方法声明区域 C：初始化相关 =====
    suspend fun loadInitialData() {
        LogUtil.logger.debug(logTag, "loadInitialData")
        val availableItemTypes = itemRepository.getAllItemTypes2()
        val allAttributeTemplates = itemRepository.getAllAttributeTemplates2()
        val availableReminderTemplates = itemRepository.getAllReminderTemplates2()
        // 获取分类信息
        CategoryDataManager.instance.refresh()
        // Refresh first so the first emission of categoriesFlow holds current data; first()
        // suspends until the flow emits once.
        val allCategoriesGrouped = CategoryDataManager.categoriesFlow.first()
        // 构建分类索引
        val categoryIndexes = categoryRepository.buildIndexes(allCategoriesGrouped)
        _uiState.update {
            it.copy(
                availableItemTypes = availableItemTypes,
                allAttributeTemplates = allAttributeTemplates,
                availableReminderTemplates = availableReminderTemplates,
                categoryIndexes = categoryIndexes
            )
        }
    }

    // ===== 方法声明区域 M：基础辅助/通用方法 =====
    private fun updateShelfLife(shelfLife: Double?) {
        updateItem { it.copy(shelf_life_hours = shelfLife) }
        // Only Calculate mode derives the expiry date from shelf life; in Direct mode the user's
        // expiry date is left untouched when shelf life changes.
        if (_uiState.value.expiryInputMode == ExpiryInputMode.Calculate) {
            recalculateExpiryDate()
        }
    }

    private fun loadItem(itemId: String) {
        screenModelScope.launch {
                val itemDetails = itemRepository.getItemWithDetails(itemId)
                // A missing item shows an error and stops here, leaving state at its initial blank
                // item.
                if (itemDetails == null) {
                    showError("加载物品失败：未找到指定物品")
                    return@launch
                }
                LogUtil.logger.debug(logTag, "loadItem:${itemDetails.item}")

                // 根据物品的保质期数据推断输入模式
                val production_date = itemDetails.item.production_date ?: 0
                val shelf_life_hours = itemDetails.item.shelf_life_hours ?: 0.0
                // Infer the expiry input mode from stored data: Calculate only when both
                // production_date and shelf_life_hours are positive, otherwise Direct. A null
                // field counts as 0, so an item with shelf life but no production date still opens
                // in Direct mode.
                val expiryMode = if (production_date > 0) {
                    // 有生产日期的情况
                    if (shelf_life_hours > 0) {
                        ExpiryInputMode.Calculate
                    } else {
                        ExpiryInputMode.Direct
                    }
                } else {
                    // 没有生产日期的情况
                    ExpiryInputMode.Direct
                }
                // Runs inside this coroutine before the item is written to state, so the usage
                // counts land in a separate update and the item details arrive only afterwards.
                loadUsageStatistics(itemId)
                // 更新 state 一个封包中
                _uiState.update {
                    it.copy(
                        item = itemDetails.item,
                        itemAttributes = itemDetails.attributes,
                        reminderSets = itemDetails.reminders,
                        showExpiryFields = ItemStatusUtil.isActive(itemDetails.item),
                        expiryInputMode = expiryMode
                    )
                    }

                // The item is written to state before replaceItem and syncExpiryState run, so both
                // read the loaded item rather than the initial blank one.
                replaceItem(itemDetails.item)

                // 在设置 item/attributes 到状态后，立即同步保质期输入态
                syncExpiryState()
                // 添加调试信息
                val item = itemDetails.item

            // Read back from state after syncExpiryState so the log shows the expiry value and
            // unit it produced, not the ones stored on the item.
            val savedShelfLifeHours = item.shelf_life_hours
            val currentExpiryInputValue = _uiState.value.expiryInputValue
            val currentExpiryInputUnit = _uiState.value.expiryInputUnit
            LogUtil.logger.debug(
                logTag,
                "loadItem完成后保质期状态: shelfLifeHours=$savedShelfLifeHours, expiryInputValue=$currentExpiryInputValue, expiryInputUnit=$currentExpiryInputUnit"
                )
        }
    }

    /**
     * ===== 方法声明区域 I：统一的小工具/编辑入口/表单交互 =====
     * 加载使用统计
     */
    private suspend fun loadUsageStatistics(itemId: String) {
        // Any failure is logged and both counts are reset to 0, so a statistics error never
        // cancels loading the item that called this.
        try {
            LogUtil.logger.debug(logTag, "开始加载使用统计，物品ID: $itemId")
            val (totalCount, monthlyCount) = itemRepository.getUsageStatistics(itemId)
            _uiState.update {
                it.copy(
                    totalUsageCount = totalCount,
                    monthlyUsageCount = monthlyCount
                )
            }
            LogUtil.logger.debug(
                logTag,
                "使用统计加载完成 - 总次数: $totalCount, 本月次数: $monthlyCount"
            )
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable(logTag, "加载使用统计失败: ${e.message}", e)
            // 发生错误时设置为0，不影响其他功能
            _uiState.update {
                it.copy(
                    totalUsageCount = 0,
                    monthlyUsageCount = 0
                )
            }
        }
    }

    // ===== 方法声明区域 N：状态写入/重置/刷新 =====
    private fun setLoading(isLoading: Boolean) {
        // Loading is tracked in _archiveState, not in ItemDetailState, so it never reaches uiState
        // observers.
        _archiveState.value = isLoading
    }

    // ===== 方法声明区域 M：基础辅助/通用方法 =====
    private fun getCurrentTimestamp(): Long {
        return AppDefaults.instance.currentTimeMillis()
    }

    fun setExpiryInputVisible(visible: Boolean) {
        _expiryInputVisible.value = visible
    }

}
