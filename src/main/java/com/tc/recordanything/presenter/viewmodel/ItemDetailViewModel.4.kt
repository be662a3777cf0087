package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.model.findPath
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.ui.screen.ItemListScreen
import com.tc.recordanything.ui.screen.hometab.AutoOpenAction
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import product.Item
import product.ItemAttribute
import product.ReminderSetting

class ItemDetailViewModel(
    private val itemRepository: ItemRepository,
    private val categoryRepository: CategoryRepository,
) : ScreenModel {
    private val logTag = LogUtil.getLogTag(this)

    private val mutableState = MutableStateFlow(ItemDetailState())
    val state: StateFlow<ItemDetailState> = mutableState.asStateFlow()

    // 初始化参数状态
    private var mode: ItemDetailMode = ItemDetailMode.New
    var isDirty: Boolean = false
    private lateinit var autoOpenAction: AutoOpenAction
    private var itemTypeId: Long? = null
    private var categoryName: String? = null
    private var locationName: String? = null
    private var storageName: String? = null
    private var itemId: String? = null 
    private var copyItemId: String? = null

    // 保存初始状态用于变更检测（使用 Item 和 ItemAttribute 的 data class copy）
    private var currentItem: Item? = null
    private var attributeIds: List<ItemAttribute> = emptyList()
    private var attributes: List<ReminderSetting> = emptyList()

    private val busyState = MutableStateFlow("")

    /**
     * 根据物品的分类、位置、存储方式计算各自的id路径
     */
    fun initializePathsFromItem(item: Item) {
        // Paths are resolved against the category indexes already in state; if these indexes are
        // not loaded yet, every lookup yields an empty path.
        val indexes = mutableState.value.categoryIndexes
        // A null ID or an ID missing from its tree gives an empty path, not an error.
        val categoryPath = item.category_id?.let { categoryId ->
            findPath(indexes.treesByTypeId[item.item_type_id] ?: emptyList(), categoryId)
                ?.map { it.data.category_id }
        } ?: emptyList()
        // 位置分类树（类型ID 4）
        val locationPath = item.location_id?.let { locationId ->
            findPath(indexes.treesByTypeId[4L] ?: emptyList(), locationId)
                ?.map { it.data.category_id }
        } ?: emptyList()
        // 存储方式分类树（类型ID 5）
        val storagePath = item.storage_method_id?.let { storageMethodId ->
            findPath(indexes.treesByTypeId[5L] ?: emptyList(), storageMethodId)
                ?.map { it.data.category_id }
        } ?: emptyList()
        LogUtil.logger.debug(logTag, "refreshCategoryPaths: $categoryPath / $locationPath / $storagePath")
        mutableState.update {
            it.copy(
                categoryPath = categoryPath,
                locationPath = locationPath,
                storagePath = storagePath
            )
        }
    }

    private fun clearState() {
        LogUtil.logger.debug(logTag, "清除初始状态")
        currentItem = null
        attributeIds = emptyList()
        attributes = emptyList()
    }

    private fun clearMessageTip() {
        mutableState.update { it.copy(showMessageTip = false, messageTip = null) }
    }

    private fun resetDuplicateState() {
        mutableState.update {
            it.copy(duplicateBarcode = null, duplicateItems = emptyList(), isSaving = false)
        }
    }

    /**
     * 重复条码弹窗：继续录入
     */
    fun onDuplicateDialogContinueInput() {
        // Without a pending duplicate barcode the dialog action does nothing.
        val barcode = state.value.duplicateBarcode ?: return
        // The duplicate state is cleared before input continues, which also sets isSaving back to
        // false.
        resetDuplicateState()
        screenModelScope.launch {
            continueInputWithBarcode(barcode)
        }
    }

    /**
     * 重复条码弹窗：跳转到按条码筛选的物品列表
     */
    fun onDuplicateDialogViewItems(navigator: Navigator) {
        // The barcode is read before the reset, which clears it.
        val barcode = state.value.duplicateBarcode
        resetDuplicateState()
        navigator.push(ItemListScreen(barcode = barcode))
    }

    /**
     * onResume 时重新加载分类索引
     */
    fun refreshOnResume() {
        // Reload runs only when isDirty is set; otherwise resuming keeps the cached indexes.
        if (!isDirty) {
            return
        }
        LogUtil.logger.debug(logTag, "refreshOnResume")
        screenModelScope.launch {
            // The cache is reloaded before building indexes, so the indexes are built from the
            // reloaded categories rather than the previous cached set.
            CategoryCache.loader.reload()
            val indexes = categoryRepository.buildIndexes(CategoryCache.categories.first())
            mutableState.update { it.copy(categoryIndexes = indexes) }
        }
    }

    fun refreshUsageStatistics() {
        screenModelScope.launch {
            val currentItemId = state.value.item.item_id
            // A new item has a blank item_id, and statistics are only loaded for a stored item.
            if (currentItemId.isNotBlank()) {
                loadUsageStatistics(currentItemId)
            }
        }
    }

    private fun clearPendingAttributes() {
        mutableState.update { it.copy(pendingAttributes = emptyList()) }
    }

    /**
     * 保存初始状态用于变更检测
     */
    private fun saveInitialStateForChangeDetection() {
        LogUtil.logger.debug(logTag, "保存初始状态用于变更检测")
        // Snapshots are copies, so later edits to state do not change the values used for
        // discarding.
        currentItem = state.value.item.copy()
        attributeIds = state.value.itemAttributes.map { it.copy() }
        attributes = state.value.reminderSets.map { it.copy() }
    }

    /**
     * 丢弃未保存的变更，恢复到初始状态
     */
    fun discardUnsavedChanges() {
        LogUtil.logger.debug(logTag, "丢弃未保存的变更")
        // With no snapshot (edit mode never entered), nothing is restored; the snapshot is still
        // cleared either way.
        val savedItem = currentItem
        if (savedItem != null) {
            mutableState.update {
                it.copy(
                    item = savedItem,
                    itemAttributes = attributeIds,
                    reminderSets = attributes,
                    isEditing = false
                )
            }
        }
        clearState()
    }

    /**
     * 复制物品（新物品的 parent_item_id 指向源物品）
     * @param sourceItemId 要复制的源物品ID
     */
    private suspend fun copyItem(sourceItemId: String) {
        LogUtil.logger.debug(logTag, "开始复制物品: $sourceItemId")
        
        try {
            // 直接从数据库加载源物品的完整数据
            val sourceItemWithDetails = itemRepository.getItemWithDetails(sourceItemId)
            
            if (sourceItemWithDetails != null) {
                LogUtil.logger.debug(logTag, "找到源物品: ${sourceItemWithDetails.item.name}")
                
                // 创建新的物品
                val newItem = sourceItemWithDetails.item.copy(
                    item_id = ItemStatusUtil.newRandomId(),  // 创建新的唯一ID
                    sync_key = ItemStatusUtil.currentTimestampKey(),  // 新的 sync_key
                    parent_item_id = sourceItemWithDetails.item.parent_item_id ?: sourceItemWithDetails.item.item_id,  // 链表结构：首个副本指向源，多层时继承
                    created_at = DateTimeUtils.currentTimeSeconds(), // 使用当前秒
                    updated_at = DateTimeUtils.currentTimeSeconds(), // 使用当前秒
                    shelf_life_hours = 0.0,
                    production_date = null,
                    use_count = 0L,
                    status = 0L,
                    last_used_at = null,
                    is_deleted = 0L,
                    deleted_at = null
                )
                
                // 复制属性，为每个属性生成新的唯一ID
                val copiedAttributes = sourceItemWithDetails.attributes.map { attribute ->
                    attribute.copy(
                        id = ItemStatusUtil.newRandomId(),  // 创建新的唯一ID
                        item_id = newItem.item_id,  // 关联到新物品
                        created_at = DateTimeUtils.currentTimeSeconds(), // 使用当前秒
                        updated_at = DateTimeUtils.currentTimeSeconds() // 使用当前秒
                    )
                }
                
                // 新建物品副本的提醒默认空列表（不继承源物品的提醒配置）
                val copiedReminders = emptyList<ReminderSetting>()
                
                mutableState.update {
                    it.copy(
                        item = newItem,
                        itemAttributes = copiedAttributes,
                        reminderSets = copiedReminders,
                        mode = ItemDetailMode.New,
                        isEditing = true
                    )
                }
                
                // 根据物品计算分类、位置、存储方式的id路径
                initializePathsFromItem(newItem)
                
                // 同步有效期输入状态
                syncExpiryState()
                LogUtil.logger.debug(logTag, "copyItem完成后保质期状态: shelfLifeHours=${newItem.shelf_life_hours}, expiryInputValue=${mutableState.value.expiryInputValue}, expiryInputUnit=${mutableState.value.expiryInputUnit}")
                
                LogUtil.logger.debug(logTag, "物品复制完成，新物品ID: ${newItem.item_id}")
            } else {
                LogUtil.logger.warn(logTag, "未找到要复制的源物品: $sourceItemId")
                // 如果找不到源物品，初始化为新物品模式
                initializeNewItem()
            }
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable(logTag, "复制物品失败", e)
            // 如果复制失败，初始化为新物品模式
            initializeNewItem()
        }
    }

    /**
     * 进入编辑模式（保存初始状态用于变更检测）
     */
    fun enterEditMode() {
        LogUtil.logger.debug(logTag, "进入编辑模式，保存初始状态")
        // The snapshot must be taken before isEditing is set, so discarding returns to the values
        // shown when editing began.
        saveInitialStateForChangeDetection()
        mutableState.update { it.copy(isEditing = true) }
    }

    /**
     * 设置页面参数
     */
    fun setScreenParams(
        itemId: String?,
        mode: ItemDetailMode,
        copyItemId: String?,
        autoOpenAction: AutoOpenAction,
        prefillItemTypeId: Long?,
        prefillCategoryId: String?,
        prefillLocationId: String?,
        prefillStorageId: String?,
        instanceId: String,
    ) {
        LogUtil.logger.debug(logTag, "setScreenParams: itemId=$itemId, mode=$mode, copyItemId=$copyItemId, " +
                "autoOpenAction=$autoOpenAction, prefillItemTypeId=$prefillItemTypeId, " +
                "prefillCategoryId=$prefillCategoryId, prefillLocationId=$prefillLocationId, " +
                "prefillStorageId=$prefillStorageId")
        // Fields do not hold what their names say: categoryName takes itemId, locationName takes
        // copyItemId, and the prefill category, location and storage IDs land in storageName,
        // itemId and copyItemId. Read each field by the assignment here, not by its name.
        this.categoryName = itemId
        this.mode = mode
        this.locationName = copyItemId
        this.autoOpenAction = autoOpenAction
        
        // 新建物品预填参数
        this.itemTypeId = prefillItemTypeId
        this.storageName = prefillCategoryId       // storageName 保存预填分类ID
        this.itemId = prefillLocationId      // itemId 保存预填位置ID
        this.copyItemId = prefillStorageId   // copyItemId 保存预填存储方式ID
        
        // busyState carries the screen instance ID, not a busy flag.
        this.busyState.value = instanceId
    }

}
