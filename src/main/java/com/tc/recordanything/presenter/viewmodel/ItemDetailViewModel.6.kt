package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.datamodel.model.ValidationResult
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ExpiryCalculationUtil
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import product.Item
import product.ItemAttribute
import product.ReminderSetting

class ItemDetailViewModel(
    private val itemRepository: ItemRepository,
    private val categoryRepository: CategoryRepository,
) : ScreenModel {
    val logTag = "ItemDetailViewModel"

    // ========== Mutable State Flows ==========

    private val mutableState = MutableStateFlow(ItemDetailState())

    val state: StateFlow<ItemDetailState> = mutableState.asStateFlow()

    private val deleteDialogFlow = MutableStateFlow(false)

    val showDeleteDialog: StateFlow<Boolean> = deleteDialogFlow.asStateFlow()

    val isLoading: StateFlow<Boolean> = MutableStateFlow(false)

    private val navigateBackFlow = MutableStateFlow(false)

    val navigateBack: StateFlow<Boolean> = navigateBackFlow.asStateFlow()

    private val saveSuccessFlow = MutableStateFlow(false)

    val saveSuccess: StateFlow<Boolean> = saveSuccessFlow.asStateFlow()

    val isAnalyzing: StateFlow<Boolean> = MutableStateFlow(false)

    private val showDiscardDialogFlow = MutableStateFlow(false)

    // StateFlow for discard dialog
    val discardDialogState: StateFlow<Boolean> = showDiscardDialogFlow.asStateFlow()

    val isAddingAttribute: StateFlow<Boolean> = MutableStateFlow(false)

    private var pendingText: String? = null

    var itemId: String? = null
        private set

    var mode: ItemDetailMode = ItemDetailMode.New
        private set

    var copyItemId: String? = null
        private set

    var itemTypeId: Long? = null
        private set

    var storageMethodId: String? = null
        private set

    var categoryId: String? = null
        private set

    var locationId: String? = null
        private set

    // 用于检测未保存变更的原始物品信息
    private var currentItem: Item? = null

    // 物品类型筛选后的数据，包含物品及附加属性
    var itemFilter: ItemRepository.ItemWithDetails? = null
        private set

    // 附加属性缓冲 - 初始化时加载的属性
    private var originalAttributes: List<ItemAttribute> = emptyList()

    // 提醒设置缓冲 - 初始化时加载的提醒
    private var originalReminders: List<ReminderSetting> = emptyList()

    // ========== Validation Operations ==========

    /**
     * 验证表单
     */
    fun validate(): ValidationResult {
        val st = mutableState.value
        // Errors are grouped by the card that shows them, and several messages can share one card.
        val errors = mutableMapOf<String, MutableList<String>>()
        if (st.item.name.isBlank()) {
            errors.getOrPut("基础信息卡片") { mutableListOf() }.add("物品名称不能为空")
        }
        // A negative type id means no template has been chosen.
        if (st.item.item_type_id < 0L) {
            errors.getOrPut("基础信息卡片") { mutableListOf() }.add("请选择物品模板")
        }

        return ValidationResult(
            errors.isEmpty(),
            errors.mapValues { it.value.toList() }
        )
    }

    // ========== Lifecycle ==========

    /**
     * 根据模式加载物品数据（公开函数，支持异步）
     */
    suspend fun loadItemForMode() {
        // The property is copied to a local so the whole load runs for one mode even if the
        // property changes meanwhile.
        val mode = mode
        // Every mode except View opens the form in editing state.
        mutableState.update { it.copy(mode = mode, isEditing = mode != ItemDetailMode.View) }
        when (mode) {
            ItemDetailMode.New -> {
                // 检查是否有源物品ID可以复制
                val sourceId = copyItemId
                if (sourceId != null) {
                    LogUtil.d(logTag, "执行复制逻辑，源物品ID: $sourceId")
                    copyFromSource(sourceId)
                } else {
                    LogUtil.d(logTag, "新建物品，无复制源")
                    initializeNewItem()
                }
            }
            ItemDetailMode.Edit, ItemDetailMode.View -> {
                // When the id is absent, the error is set instead of loading.
                itemId?.let { loadItem(it) }
                    ?: setError("缺少物品ID")
            }
        }
    }

    // ========== State Update ==========

    fun updateItem(update: (Item) -> Item) {
        mutableState.update { it.copy(item = update(it.item)) }
    }

    /**
     * The repository write runs on the IO dispatcher; any exception is logged and reported as
     * false, so callers only see success or failure.
     */
    suspend fun updateItemInRepository(): Boolean = withContext(Dispatchers.IO) {
        try {
            itemRepository.updateItem(state.value.item)
        } catch (e: Exception) {
            LogUtil.e(logTag, "Error updating item: ${e.message}", e)
            false
        }
    }

    /**
     * Same as setExpiryInputMode but logged, for changes the user makes.
     */
    fun changeExpiryInputMode(mode: ExpiryInputMode) {
        LogUtil.d(logTag, "手动更新保质期输入模式: $mode")
        mutableState.update { it.copy(expiryInputMode = mode) }
    }

    fun setExpiryInputMode(mode: ExpiryInputMode) {
        mutableState.update { it.copy(expiryInputMode = mode) }
    }

    /**
     * 设置物品名称
     */
    fun updateName(name: String) {
        updateItem { it.copy(name = name) }
    }

    /**
     * 更改物品类型，并按类型自动设置使用类型
     */
    fun updateItemType(typeId: Long) {
        // Changing the type also replaces the use record type with the one mapped from the type
        // id, overwriting a manual choice, and then rebuilds the attributes for the new type.
        updateItem { currentItem ->
            currentItem.copy(
                item_type_id = typeId,
                use_record_type = UsageEventHelper.getMappedValue(typeId)
            )
        }
        initializeAttributes(typeId)
        LogUtil.d(
            logTag,
            "物品类型更改为: $typeId, 自动设置使用类型为: ${UsageEventHelper.getMappedValue(typeId)}"
        )
    }

    /**
     * 设置分类路径，路径最后一项作为分类ID
     */
    fun updateCategoryPath(path: List<String>) {
        mutableState.update {
            // The last path entry is the category id; an empty path clears the category to null.
            val item = it.item.copy(category_id = path.lastOrNull())
            it.copy(item = item, categoryPath = path)
        }
    }

    /**
     * 设置过期日期
     */
    fun setExpirationDate(date: Long?) {
        updateItem { it.copy(expiration_date = date) }
    }

    /**
     * 设置价格
     */
    fun updatePrice(price: Double) {
        updateItem { it.copy(price = price) }
    }

    /**
     * 设置购买日期
     */
    fun setPurchaseDate(date: Long?) {
        updateItem {
            it.copy(purchase_date = date)

        }
        // 在Calculate模式下，购买日期变化也会影响过期日期计算
        if (mutableState.value.expiryInputMode == ExpiryInputMode.Calculate) {
            recalculateExpiryDate()
        }
    }

    /**
     * 设置生产日期
     */
    fun setProductionDate(date: Long?) {
        updateItem { it.copy(production_date = date) }
    }

    /**
     * 设置使用记录类型
     */
    fun setUseRecordType(type: Int) {
        updateItem { it.copy(use_record_type = type.toLong()) }

    }

    /**
     * 设置使用单位
     */
    fun setUsageUnit(unit: String?) {
        updateItem {
            it.copy(usage_unit = unit)

        }
    }

    /**
     * 移动附加属性的位置
     */
    fun moveAttribute(fromIndex: Int, toIndex: Int) {
        val list = state.value.itemAttributes.toMutableList()
        // The item is removed first, so toIndex refers to the list without it; both indexes must
        // be in range or this throws. Example: moving 0 to 2 in [a,b,c] gives [b,c,a].
        list.add(toIndex, list.removeAt(fromIndex))
        mutableState.update { it.copy(itemAttributes = list) }
    }

    fun hideDiscardDialog() {
        showDiscardDialogFlow.value = false
    }

    fun showDiscardDialog() {
        showDiscardDialogFlow.value = true
        // Clearing the back request keeps the screen open while the dialog decides.
        navigateBackFlow.value = false
    }

    /**
     * 初始化新建物品
     */
    fun initializeNewItem() {
        // 优先使用筛选数据中的物品，否则按类型创建默认物品
        val typeId = itemTypeId ?: 0L
        val useRecordType = UsageEventHelper.getMappedValue(typeId)
        // An item from itemFilter wins over the default, so in that case the ids for type,
        // storage, category and location set on this model are not applied.
        val newItem = itemFilter?.item ?: Item(
            0L,
            ItemStatusUtil.newRandomId(),
            "",
            null,
            ItemStatusUtil.currentTimestampKey(),
            typeId,
            storageMethodId,
            categoryId,
            locationId,
            DateTimeUtils.currentTimeSeconds(),  // 默认当前日期
            null,
            null,
            null,
            null,
            null,
            null,
            1L,
            "个",
            null,
            "个",
            0.0,
            1.0,
            useRecordType,
            0.0,
            0L,
            "CNY",
            0L,
            null,
            0L,
            null,
            null,
            null,
            getCurrentTimestamp(),
            getCurrentTimestamp(),
            0L,
            null,
            0L
        )

        LogUtil.d(logTag, "initializeNewItem: $newItem")

        // 从筛选数据中获取attributes，如果有的话
        val attrs = itemFilter?.attributes ?: emptyList()

        // 从 shelf_life_hours 解析出小数值和单位
        val shelfLifeHours = newItem.shelf_life_hours
        // The stored hours are split into a unit and a value in that unit so the form shows the
        // shelf life the way it would be typed; the unit is chosen first because the value depends
        // on it.
        val parsedUnit = ExpiryCalculationUtil.unitFromHours(shelfLifeHours)
        val parsedValue = ExpiryCalculationUtil.convertHoursToUnit(shelfLifeHours, parsedUnit)

        mutableState.update {
            it.copy(
                item = newItem,
                itemAttributes = attrs,
                reminderSets = emptyList(),
                showExpiryFields = ItemStatusUtil.isActiveItem(newItem),
                expiryInputMode = ExpiryInputMode.Direct, // 新建物品默认为直接输入模式
                expiryInputUnit = parsedUnit,
                expiryInputValue = parsedValue
            )
        }

        // The snapshot is taken after state is set, so hasUnsavedChanges compares later edits
        // against this exact new item and a fresh form reports no changes.
        setCurrentItem(newItem)

        // 已指定类型且没有附加属性时，按类型初始化属性
        if (itemTypeId != null && attrs.isEmpty()) {
            initializeAttributes(typeId)
        }
    }

    // ========== Mode Methods ==========

    /**
     * 检查是否有未保存的变更
     */
    fun hasUnsavedChanges(): Boolean {
        val st = state.value
        // View mode never reports unsaved changes, so leaving it never shows the discard dialog.
        if (!st.isEditing) return false

        LogUtil.d(logTag, "检查未保存变更...")

        // 对比第一步：比较物品基本信息
        val itemChanged = currentItem?.let { original ->
            val nameChanged = original.name != st.item.name
            val barcodeChanged = original.barcode != st.item.barcode
            val typeIdChanged = original.item_type_id != st.item.item_type_id
            val categoryChanged = original.category_id != st.item.category_id
            val locationChanged = original.location_id != st.item.location_id
            val storageChanged = original.storage_method_id != st.item.storage_method_id
            val purchaseDateChanged = original.purchase_date != st.item.purchase_date
            val priceChanged = original.price != st.item.price
            val descriptionChanged = original.description != st.item.description
            val quantityChanged = original.quantity != st.item.quantity
            val quantityUnitChanged = original.quantity_unit != st.item.quantity_unit
            val usageUnitChanged = original.usage_unit != st.item.usage_unit
            val unitConversionChanged = original.unit_conversion_rate != st.item.unit_conversion_rate
            val useRecordTypeChanged = original.use_record_type != st.item.use_record_type
            val productionDateChanged = original.production_date != st.item.production_date
            val shelfLifeChanged = original.shelf_life_hours != st.item.shelf_life_hours
            val expirationDateChanged = original.expiration_date != st.item.expiration_date
            val openDateChanged = original.open_date != st.item.open_date
            val productImageChanged = original.product_image != st.item.product_image
            val locationPhotoChanged = original.location_photo_path != st.item.location_photo_path

            listOf(
                nameChanged, barcodeChanged, typeIdChanged, categoryChanged,
                locationChanged, storageChanged, purchaseDateChanged, priceChanged,
                descriptionChanged, quantityChanged, quantityUnitChanged, usageUnitChanged,
                unitConversionChanged, useRecordTypeChanged, productionDateChanged,
                shelfLifeChanged, expirationDateChanged, openDateChanged,
                productImageChanged, locationPhotoChanged
            ).any { it }
        } ?: false

        // 对比第二步：比较附加属性
        val attributesChanged = originalAttributes.size != st.itemAttributes.size ||
                originalAttributes.zip(st.itemAttributes).any { (orig, curr) ->
                    orig.value_ != curr.value_ ||
                            orig.template_name != curr.template_name ||
                            orig.template_description != curr.template_description ||
                            orig.template_unit != curr.template_unit
                }

        // 对比第三步：比较提醒设置
        val remindersChanged = originalReminders.size != st.reminderSets.size ||
                originalReminders.zip(st.reminderSets).any { (orig, curr) ->
                    orig != curr
                }

        val result = itemChanged || attributesChanged || remindersChanged
        LogUtil.d(logTag, "变更检测结果: itemChanged=$itemChanged, attributesChanged=$attributesChanged, remindersChanged=$remindersChanged, total=$result")

        return result
    }
}
