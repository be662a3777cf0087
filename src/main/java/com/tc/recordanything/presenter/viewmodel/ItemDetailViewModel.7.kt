package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.datamodel.model.findPath
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.manager.ReminderManager
import com.tc.recordanything.services.FieldMappingService
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import product.Item
import product.ItemAttribute

class ItemDetailViewModel : ScreenModel {

    // 核心依赖
    lateinit var logTag: String
    private lateinit var itemRepository: ItemRepository
    private lateinit var categoryRepository: CategoryRepository
    private lateinit var fieldMappingService: FieldMappingService


    private lateinit var state: MutableStateFlow<ItemDetailState>

    private lateinit var operationResult: MutableStateFlow<OperationResult?>


    private lateinit var attributeIds: List<String>




    /**
     * Initialize category, location, and storage paths from current item data
     */
    fun initializePathsFromItem(item: Item) {
        val treeIndexes = state.value.categoryIndexes

        // 设置分类路径（从item的item_type_id映射到分类管理中的路径）
        val categoryOwnerType = item.item_type_id
        LogUtil.logger.debug(
            logTag,
            "initializePathsFromItem: item_type_id=${item.item_type_id}, categoryOwnerType=$categoryOwnerType"
        )

        // A null category_id, an item type with no tree, or an id missing from the tree all give
        // an empty path.
        val categoryPath = item.category_id?.let { categoryId ->
            val tree = treeIndexes.trees[categoryOwnerType] ?: emptyList()
            findPath(
                tree,
                categoryId
            )?.map { it.data.category_id } ?: emptyList<String>()
        } ?: emptyList()

        // 设置位置路径
        val locationPath = item.location_id?.let { locationId ->
            findPath(
                treeIndexes.trees[4L] ?: emptyList(),
                locationId
            )?.map { it.data.category_id } ?: emptyList<String>()
        } ?: emptyList()

        // 设置存储路径
        val storagePath = item.storage_method_id?.let { storageId ->
            findPath(
                treeIndexes.trees[5L] ?: emptyList(),
                storageId
            )?.map { it.data.category_id } ?: emptyList()
        } ?: emptyList<String>()

        LogUtil.logger.debug(logTag, "initializePathsFromItem: $categoryPath, $locationPath, $storagePath")

        // 使用 updateWith 更新 ItemDetailState
        state.updateWith {
            copy(
                categoryPath = categoryPath,
                locationPath = locationPath,
                storagePath = storagePath
            )
        }
    }

    fun onSave() {
        screenModelScope.launch {
            val validationResult = validateItem()
            // On failed validation only the result is stored and the busy flag is never set, so
            // the UI is not left busy.
            if (!validationResult.isValid) {
                //校验未通过
                state.updateWith { copy(validationResult = validationResult) }
                return@launch
            }
            // Cleared in the finally block, so the busy flag is reset even when saving throws or
            // reports failure.
            busyState2.value = true



            try {
                val now = Clock.System.now().toEpochMilliseconds()
                var nextStatus = uiState.value.item.status
                // Any positive open_date forces status 4000 and overrides the current status; a
                // null or zero open_date keeps the status already on the item.
                if (uiState.value.item.open_date != null && uiState.value.item.open_date!! > 0) {
                    // 已开封
                    nextStatus = 4000L
                }
                // The same `now` is written to the persisted item and, on success, to the state
                // item, so both carry one updated_at.
                val itemToPersist = uiState.value.item.copy(updated_at = now, status = nextStatus)
                // View is counted as an edit because a New item moves to View after its first
                // save, so a later save updates the record instead of inserting it again.
                val isEdit = uiState.value.mode == ItemDetailMode.Edit
                        || uiState.value.mode == ItemDetailMode.View
                val saveSuccess = itemRepository.saveItem(
                    item = itemToPersist,
                    itemAttributes= uiState.value.itemAttributes,
                    reminders = uiState.value.reminderSets,
                    editMode = isEdit
                )
                if (saveSuccess) {
                    refresh()


                    // 更新状态为保存成功，并重置脏标志
                    state.updateWith {
                        copy(
                            item = this.item.copy(updated_at = now),
                            mode = if (this.mode == ItemDetailMode.New) {
                                // 保存成功后，模式由 New 切换为 View
                                ItemDetailMode.View
                            } else {
                                // 其他模式（如 Edit）保持不变
                                this.mode
                            },
                            isDirty = false,
                            saveCompleted = true,
                        )
                    }
                    // 使用 ReminderManager 为物品创建默认的到期提醒
                    val reminderManager = ReminderManager(itemRepository)
                    // Read after the state update, so this is the item with the new updated_at;
                    // the item_id is unchanged by the save.
                    val savedItemId = uiState.value.item.item_id
                    // 先删除旧的提醒（如果存在）
                    reminderManager.removeRemindersForItem(savedItemId)
                    // Old reminders for this item are removed first so that saving an item again
                    // does not pile up duplicate default expiry reminders.
                    reminderManager.createDefaultExpiryReminders(uiState.value.item)


                    operationResult.value = OperationResult.Info("保存成功！")
                    //2s后清除结果
                    delay(2000)
                    operationResult.value = null
                } else {
                    // 保存失败，显示错误
                    showError("保存失败，请重试")
                }
            } catch (e: Exception) {
                LogUtil.logger.error(logTag, "Error during save: ${e.message}", e)
                // 处理保存过程中的异常
                showError("保存过程中发生错误: ${e.message}")
            } finally {
                busyState2.value = false
            }
        }
    }

    /**
     * Runs once per item: when attributes already exist, such as from a loaded item or an earlier
     * call, the templates are not applied again.
     */
    fun loadDefaultAttributesForType(itemTypeId: Long) {
        screenModelScope.launch {
            if (state.value.itemAttributes.isNotEmpty()) {
                LogUtil.logger.debug(logTag, "loadDefaultAttributesForType:${state.value.itemAttributes.size}")
                return@launch
            }
            val templates = itemRepository.getAttributeTemplatesForItemType(itemTypeId)
            // Each template becomes a fresh attribute with a new random id, linked to the current
            // item. The template's default value is used, or an empty string when it has none.
            val defaultAttributes = templates.map { template ->
                ItemAttribute(
                    0L,
                    attribute_id = ItemStatusUtil.newRandomId(),
                    item_id = state.value.item.item_id,
                    attribute_template_id = template.template_id,
                    value = template.default_value ?: "",
                    1L,
                    0L,
                    null,
                    created_at = nowMillis(),
                    updated_at = nowMillis(),
                    name = template.name,
                    description = template.description,
                    attribute_type = template.attribute_type,
                    unit = template.unit,
                    attribute_icon = template.attribute_icon,
                    is_required = template.is_required
                )
            }
            state.updateWith { copy(itemAttributes = defaultAttributes) }
        }
    }
}
