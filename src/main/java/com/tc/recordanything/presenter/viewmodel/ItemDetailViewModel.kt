/*
 * Keeps the whole item detail form in one immutable ItemDetailState held by a StateFlow, with
 * separate boolean flows for menus, dialogs and busy flags, and turns UI events into repository
 * and service calls. setScreenParams has to run first: it only stores the item id, mode, copy
 * source and prefill ids. ensureInitialized then runs loadInitialData, which fills types,
 * templates and category indexes, before loadItemForMode creates, copies or loads the item. Edits
 * replace the state through copy inside update. A snapshot of item, attributes and reminders taken
 * on load, on entering edit mode and after saving is the base for hasUnsavedChanges and
 * discardUnsavedChanges. Results of delete, discard, restore, archive and save appear in
 * operationResult and are cleared after a short delay.
 */
package com.tc.recordanything.presenter.viewmodel

import app.catalog.UnitCatalog
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.navigator.Navigator
import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.datamodel.model.ValidationResult
import com.tc.recordanything.datamodel.model.findPath
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.OperationResult
import com.tc.recordanything.manager.ReminderManager
import com.tc.recordanything.services.BarcodeService
import com.tc.recordanything.services.FieldMappingService
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.ui.screen.ItemListScreen
import com.tc.recordanything.ui.screen.hometab.AutoOpenAction
import com.tc.recordanything.util.DateTimeUtils
import com.tc.recordanything.util.ExpiryCalculationUtil
import com.tc.recordanything.util.ExpiryInputUnit
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.UsageEventHelper
import com.tc.recordanything.util.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import product.AttributeTemplate
import product.Item
import product.ItemAttribute
import product.ItemCategory
import product.ItemType
import product.ReminderSetting
import product.ReminderTemplate
import unnamed.AppCameras

/**
 * ItemDetailViewModel - 物品详情ViewModel
 *
 * One no-arg screen model merged from the slices ItemDetailViewModel.2.kt … .9.kt: the state is
 * the one of .8 (with the real row types), saving is the one of .7, and the screen parameters
 * arrive through setScreenParams before ensureInitialized loads the data.
 */
class ItemDetailViewModel : ScreenModel {

    // 核心依赖
    val logTag: String = "ItemDetailViewModel"
    /**
     * Each view model creates its own repository and service instances; none of them is passed in
     * from outside.
     */
    private val itemRepository = ItemRepository()
    private val categoryRepository = CategoryRepository()
    private val fieldMappingService = FieldMappingService()
    private val barcodeService = BarcodeService()

    /**
     * Every field has a default, so ItemDetailState() is a complete blank form. The state is never
     * mutated: each change builds a new copy inside _state.update, so collectors always get a new
     * value and two copies can be compared field by field.
     */
    data class ItemDetailState(
        val item: Item = Item(
            0L, "", "", null, null, 0L, null, null, null, null, null, null, null, null, null, null,
            1L, null, null, null, 0.0, 1.0, 0L, 0.0, 0L, "", 0L,
            null, 0L, null, null, null, 0L, 0L, 0L, null, 0L
        ),
        val itemAttributes: List<ItemAttribute> = emptyList(),
        val reminderSets: List<ReminderSetting> = emptyList(),
        val availableItemTypes: List<ItemType> = emptyList(),
        val allAttributeTemplates: List<AttributeTemplate> = emptyList(),
        val availableReminderTemplates: List<ReminderTemplate> = emptyList(),
        val allCategoriesGrouped: Map<String, List<ItemCategory>> = emptyMap(),
        val availableUnits: List<String> = UnitCatalog.unitNames.toList(),
        val mode: ItemDetailMode = ItemDetailMode.View,
        // 浏览/编辑态：是否处于可编辑状态（与模式无关）
        val isEditing: Boolean = false,
        val selectedTabIndex: Int = 0,
        val showExpiryFields: Boolean = false,
        val expiryInputMode: ExpiryInputMode = ExpiryInputMode.Calculate,
        val validationResult: ValidationResult = ValidationResult.Valid,
        val saveCompleted: Boolean = false,
        val showErrorDialog: Boolean = false,
        val showMsgTip: Boolean = false,
        val messageTip: String? = null,
        val errorMessage: String? = null,
        val categoryIndexes: CategoryRepository.CategoryIndexes =
            CategoryRepository.CategoryIndexes(emptyMap(), emptyMap(), emptyMap()),
        // id paths from the tree root down to the item's category / location / storage method
        val categoryPath: List<String> = emptyList(),
        val locationPath: List<String> = emptyList(),
        val storagePath: List<String> = emptyList(),
        val pendingMappingFields: List<FieldMapping> = emptyList(),
        val pendingAttributes: List<ItemAttribute> = emptyList(),
        val expiryInputUnit: ExpiryInputUnit = ExpiryInputUnit.DAY,
        val expiryInputValue: String = "",
        // 操作状态
        val operationInProgress: Boolean = false,
        val operationMessage: String? = null,
        val isSaving: Boolean = false,
        // 重复条码对话框
        val showDuplicateBarcodeDialog: Boolean = false,
        val duplicateBarcode: String? = "",
        val duplicateItems: List<Item> = emptyList(),
        // 操作结果
        val operationSuccess: Boolean = false,
        // 使用统计
        val totalUsageCount: Int = 0,
        val monthlyUsageCount: Int = 0,
        // set once ensureInitialized has loaded the data for the screen parameters
        val isInitialized: Boolean = false
    )

    // UI State
    private val _state = MutableStateFlow(ItemDetailState())
    /**
     * state and uiState are one and the same read-only flow under two names, and methods here use
     * both when they read the current value.
     */
    val state: StateFlow<ItemDetailState> = _state.asStateFlow()
    val uiState: StateFlow<ItemDetailState> = state

    /**
     * Mirrors itemAttributes as its own flow. SharingStarted.Eagerly starts collecting when the
     * model is created, so value is current even before any UI subscribes; it starts as emptyList.
     */
    val attributes: StateFlow<List<ItemAttribute>> = _state
        .map { it.itemAttributes }
        .stateIn(screenModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * null means no message is shown. Delete, discard, restore, archive toggle and save post a
     * result here, and the success paths set it back to null after 1 to 2 seconds.
     */
    private val _operationResult = MutableStateFlow<OperationResult?>(null)
    val operationResult: StateFlow<OperationResult?> = _operationResult.asStateFlow()

    // 添加属性对话框状态
    private val _showAddAttributeDialog = MutableStateFlow(false)
    val showAddAttributeDialog: StateFlow<Boolean> = _showAddAttributeDialog.asStateFlow()

    // 新增字段菜单
    private val _showAddAttributeMenu = MutableStateFlow(false)
    val showAddAttributeMenu: StateFlow<Boolean> = _showAddAttributeMenu.asStateFlow()

    // Barcode scanning state
    private val _showBarcodeScan = MutableStateFlow(false)
    val showBarcodeScan: StateFlow<Boolean> = _showBarcodeScan.asStateFlow()

    // 删除确认对话框
    private val _showDeleteConfirm = MutableStateFlow(false)
    /**
     * Opened by showDeleteDialog and showDeleteConfirmDialog, which also close the more menu, and
     * closed by hideDeleteDialog, dismissDeleteConfirmDialog or the finally block of
     * performDelete.
     */
    val showDeleteConfirmDialog: StateFlow<Boolean> = _showDeleteConfirm.asStateFlow()

    // 归档确认对话框
    private val _showArchiveConfirm = MutableStateFlow(false)
    val showArchiveConfirmDialog: StateFlow<Boolean> = _showArchiveConfirm.asStateFlow()

    // 恢复确认对话框
    private val _showRestoreConfirm = MutableStateFlow(false)
    val showRestoreConfirmDialog: StateFlow<Boolean> = _showRestoreConfirm.asStateFlow()

    // 丢弃确认对话框
    private val showDiscardDialogFlow = MutableStateFlow(false)

    // StateFlow for discard dialog
    val discardDialogState: StateFlow<Boolean> = showDiscardDialogFlow.asStateFlow()

    // 操作菜单（编辑 / 使用 / 归档 / 丢弃 / 删除 …）
    private val _showMoreMenu = MutableStateFlow(false)
    val showMoreMenu: StateFlow<Boolean> = _showMoreMenu.asStateFlow()

    /**
     * True while performRestore, toggleArchiveStatus or onSave is running. Each clears it in a
     * finally block, so an exception cannot leave it set.
     */
    private val _isBusy = MutableStateFlow(false)
    val isBusy: StateFlow<Boolean> = _isBusy.asStateFlow()

    /**
     * showDiscardDialog resets this flag to false whenever it opens the discard dialog.
     */
    private val navigateBackFlow = MutableStateFlow(false)

    val navigateBack: StateFlow<Boolean> = navigateBackFlow.asStateFlow()

    private val saveSuccessFlow = MutableStateFlow(false)

    val saveSuccess: StateFlow<Boolean> = saveSuccessFlow.asStateFlow()

    val isAddingAttribute: StateFlow<Boolean> = MutableStateFlow(false)

    // Field mapping setup
    private val _showFieldMappingSetup = MutableStateFlow(false)
    val showFieldMappingSetup: StateFlow<Boolean> = _showFieldMappingSetup.asStateFlow()

    private val _isAnalyzing = MutableStateFlow(false)
    val isAnalyzing: StateFlow<Boolean> = _isAnalyzing.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _showAttributeDialog = MutableStateFlow(false)
    val showAttributeDialog: StateFlow<Boolean> = _showAttributeDialog.asStateFlow()

    private val _analyzeMenuExpanded = MutableStateFlow(false)
    val analyzeMenuExpanded: StateFlow<Boolean> = _analyzeMenuExpanded.asStateFlow()

    private val _statusText = MutableStateFlow("")
    val statusText: StateFlow<String> = _statusText.asStateFlow()

    private val _selectedCategory = MutableStateFlow<String?>(null)
    val selectedCategoryId: StateFlow<String?> = _selectedCategory

    // 归档状态
    private val _isArchived = MutableStateFlow(false)

    /**
     * ensureInitialized records this value in lastInitializedBarcode; a later call with a
     * different value loads the screen again instead of returning early.
     */
    private val _barcode = MutableStateFlow<String?>(null)
    val barcode: StateFlow<String?> = _barcode

    /**
     * Written by setExpiryInputVisible; onAddCustomAttribute sets it to false after appending an
     * attribute.
     */
    private val _expiryInputVisible = MutableStateFlow(false)

    /**
     * Written by setLoading, which is called with true from refresh and with false from
     * resetState.
     */
    private val _archiveState = MutableStateFlow(false)

    // The screen instance that last set the parameters (see setScreenParams).
    private val _instanceId = MutableStateFlow("")
    /**
     * Written only by setScreenParams, with the id of the screen instance that passed the
     * parameters.
     */
    val instanceId: StateFlow<String> = _instanceId.asStateFlow()

    // 初始化参数状态（由 setScreenParams 写入）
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

    /**
     * Stored by setScreenParams together with the other screen parameters.
     */
    var autoOpenAction: AutoOpenAction = AutoOpenAction.NONE

    /**
     * Set to true by updateItem and back to false after a successful onSave. refreshOnResume
     * reloads the category indexes only while it is true.
     */
    var isDirty: Boolean = false

    private var pendingText: String? = null

    // 物品类型筛选后的数据，包含物品及附加属性
    var itemFilter: ItemRepository.ItemWithDetails? = null
        /**
         * When non-null, initializeNewItem takes this item and its attributes instead of building
         * a blank item.
         */
        private set

    // 保存初始状态用于变更检测（使用 Item 和 ItemAttribute 的 data class copy）
    // 用于检测未保存变更的原始物品信息
    private var currentItem: Item? = null

    // 附加属性缓冲 - 初始化时加载的属性
    private var originalAttributes: List<ItemAttribute> = emptyList()

    // 提醒设置缓冲 - 初始化时加载的提醒
    private var originalReminders: List<ReminderSetting> = emptyList()

    // 标记位，记录是否已经初始化过
    private var hasInitialized = false
    /**
     * Together with hasInitialized, lets ensureInitialized tell a repeated call from one made
     * after _barcode has changed.
     */
    private var lastInitializedBarcode: String? = null // 记录最后一次初始化的条码

    /**
     * Lets an update block call copy(...) on the state as a receiver. It delegates to update, so
     * concurrent writers keep update's retry-until-compare-and-set behaviour.
     */
    private inline fun <T> MutableStateFlow<T>.updateWith(block: T.() -> T) = update { it.block() }
    // ===== from ItemDetailViewModel.kt =====

    fun onAddCustomAttribute(templateId: String) {
        // Runs in a coroutine and looks the template up by template_id among all templates. The
        // new attribute gets a random attribute_id, the current item id and the template's default
        // value, or "" when that is null. It also copies the template's name, description, type,
        // unit, icon and required flag, so the attribute keeps them without a later template
        // lookup.
        screenModelScope.launch {
            // 获取模板信息
            val template = itemRepository.getAllAttributeTemplates().find { it.template_id == templateId }
            // An unknown templateId adds nothing and leaves the expiry flag as it is.
            if (template != null) {
                // Positional order as in the named call in loadDefaultAttributesForType: id 0,
                // attribute_id, item_id, template id, value, is_active 1, archived 0, archived_at
                // null, then created_at and updated_at.
                val newAttribute = ItemAttribute(
                    0L,
                    ItemStatusUtil.newRandomId(),
                    _state.value.item.item_id,
                    template.template_id,
                    template.default_value ?: "",
                    1L,
                    0L,
                    null,
                    getCurrentTimestamp(),
                    getCurrentTimestamp(),
                    // 映射模板信息
                    template.name,
                    template.description,
                    template.attribute_type,
                    template.unit,
                    template.attribute_icon,
                    template.is_required
                )
                // The attribute is appended, so existing positions stay. hasUnsavedChanges sees
                // the addition through the changed list size.
                _state.update { currentState ->
                    currentState.copy(
                        itemAttributes = currentState.itemAttributes + newAttribute
                    )
                }
                setExpiryInputVisible(false)
            }
        }
    }

    /**
     * The last path entry (the leaf) is written to the item's storage_method_id. An empty list
     * clears it to null, while the whole list stays in storagePath.
     */
    fun updatePath(path: List<String>) {
        // Writes the state directly rather than through updateItem, so isDirty is left as it is.
        _state.update { currentState ->
            currentState.copy(
                storagePath = path,
                item = currentState.item.copy(storage_method_id = path.lastOrNull())
            )
        }
    }

    /**
     * Same as updatePath for the location tree: the leaf id becomes the item's location_id.
     */
    fun updateLocationPath(path: List<String>) {
        // Like updatePath, this does not touch isDirty.
        _state.update { currentState ->
            currentState.copy(
                locationPath = path,
                item = currentState.item.copy(location_id = path.lastOrNull())
            )
        }
    }

    fun hideAddAttribute() {
        _showAddAttributeDialog.value = false
    }


    /**
     * 更新存储状态
     */
    fun updateStorageState(item: Item, path: List<String>) {
        // Takes the caller's item as given. The storage path is stored as passed and is not
        // matched against the item's storage_method_id, and isDirty is not set.
        _state.update { currentState ->
            currentState.copy(
                item = item,
                storagePath = path
            )
        }
    }

    /**
     * 更新属性值
     */
    fun updateAttributeValue(attributeId: String, value: String) {
        // Matches on attribute_id. Only the matching attribute gets the new value and a fresh
        // updated_at; with no match the list comes back equal.
        _state.update { currentState ->
            val updatedAttributes = currentState.itemAttributes.map { attr ->
                if (attr.attribute_id == attributeId) {
                    attr.copy(value_ = value, updated_at = getCurrentTimestamp())
                } else attr
            }
            currentState.copy(itemAttributes = updatedAttributes)
        }
    }

    /**
     * 请求条码扫描功能
     */
    fun requestBarcodeScan() {
        // The permission check runs in a coroutine. The scanner flag turns on only when permission
        // is granted; otherwise the error dialog opens with the permission message.
        screenModelScope.launch {
            if (AppCameras.checkCameraPermission()) {
                _showBarcodeScan.value = true
            } else {
                setErrorMessage("需要相机权限才能使用扫码功能")
            }
        }
    }

    /**
     * 更新物品描述
     */
    fun updateNote(note: String?) {
        // Passing null clears the description. Like every setter built on updateItem, this marks
        // the form dirty.
        updateItem { it.copy(description = note) }
    }

    /**
     * 更新物品价格
     */
    fun updatePrice(price: Double?) {
        updateItem { it.copy(price = price) }
    }

    /**
     * 更新物品数量
     */
    fun updateQuantity(quantity: Long) {
        updateItem { it.copy(quantity = quantity) }
    }

    /**
     * 刷新数据
     */
    fun refresh() {
        setLoading(true)

    }
    
    /**
     * 选择标签页
     */
    fun selectTab(tabIndex: Int) {
        // Any index is stored without a range check; the UI decides what it maps to.
        _state.update { currentState ->
            currentState.copy(selectedTabIndex = tabIndex)
        }
    }



    /**
     * Clears only isSaving and leaves the other dialog flags alone.
     */
    private fun hideSaving() {
        _state.update { currentState ->
            currentState.copy(isSaving = false)
        }
    }

    fun showAddAttribute() {
        // Opening the add-attribute dialog also closes the field mapping setup, so the two never
        // show at once.
        _showAddAttributeDialog.value = true
        _showFieldMappingSetup.value = false
    }
    // ===== from ItemDetailViewModel.2.kt =====

    fun onBarcodeScanned(barcode: String) {
        // The barcode is written into the item's barcode at once, before the duplicate lookup
        // finishes, so the field is filled even when the confirmation dialog appears.
        updateBarcode(barcode)
        screenModelScope.launch {
            LogUtil.info(logTag, "开始处理条形码扫描: $barcode")
            // Searches locally stored items for the same barcode. The lookup runs after
            // updateBarcode, so the scanned value is in the form whatever it finds.
            val duplicateItems = fieldMappingService.findLocalItemsByBarcode(barcode)
            // Any match opens the confirmation dialog and skips the lookup; only a barcode with no
            // matching items goes straight to the barcode lookup (processBarcodeScan).
            if (duplicateItems.isNotEmpty()) {
                LogUtil.info(logTag, "发现 ${duplicateItems.size} 个相同条码的物品")
                // 已有相同条码的物品，弹出确认框
                _state.update {
                    it.copy(
                        showDuplicateBarcodeDialog = true,
                        duplicateBarcode = barcode,
                        duplicateItems = duplicateItems,
                    )
                }
            } else {
                // Runs in the same coroutine, so the mapping dialog or the "not found" error comes
                // only after the duplicate check has returned empty.
                processBarcodeScan(barcode)
            }
        }
    }

    fun setItemPath(path: List<String>) {
        // Same effect as updateCategoryPath: the last path id becomes category_id, an empty path
        // clears it, and isDirty is not set.
        _state.update {
            it.copy(
                item = it.item.copy(category_id = path.lastOrNull()),
                categoryPath = path,
            )
        }
    }

    fun setRecordType(recordType: Long) {
        // Goes through updateItem, so the form is marked dirty.
        updateItem { it.copy(use_record_type = recordType) }
        LogUtil.info(logTag, "使用记录类型更改为: $recordType")
    }

    // 重置状态
    fun resetState() {
        // Clears errorMessage but leaves showErrorDialog unchanged.
        setLoading(false)
        _state.update {
            it.copy(
                errorMessage = null,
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
        // Runs in a coroutine. The result is posted to operationResult and nothing in this method
        // navigates away.
        screenModelScope.launch {
            try {
                _showDeleteConfirm.value = true
                _showMoreMenu.value = false
                // 调用删除接口
                val success = itemRepository.deleteItem(state.value.item.item_id)

                // On success the message stays for 1 second before it is cleared to null; a false
                // result leaves the error message in place.
                if (success) {
                    _operationResult.value = OperationResult.Success("物品删除成功,即将自动退出界面！")
                    // 添加延迟清除结果的逻辑
                    delay(1000) // 显示成功消息一段时间
                    _operationResult.value = null // 清除消息
                } else {
                    _operationResult.value = OperationResult.Error("删除失败，请重试")
                }
            } catch (e: Exception) {
                // Any exception from the repository is logged and shown with its message as an
                // error result.
                LogUtil.error(logTag, "Error performing delete: ${e.message}", e)
                _operationResult.value = OperationResult.Error("删除过程中发生错误: ${e.message}")
            } finally {
                // The finally block closes the delete dialog whatever the outcome, including after
                // an exception.
                _showDeleteConfirm.value = false
            }
        }
    }

    /**
     * Drops every attribute with that id; an unknown id leaves the list unchanged.
     */
    fun removeAttribute(id: String) {
        _state.update { state ->
            state.copy(
                itemAttributes =
                    state.itemAttributes.filter {
                        it.attribute_id != id
                    },
            )
        }
    }

    fun performDiscard() {
        // Same shape as performDelete, with a 2 second success message and the discard dialog flag
        // cleared in finally.
        screenModelScope.launch {
            try {
                showDiscardDialogFlow.value = true
                _showMoreMenu.value = false
                // 调用丢弃接口
                val success = itemRepository.discardItem(state.value.item.item_id)

                // A false result leaves the local status unchanged and posts the error.
                if (success) {
                    _operationResult.value = OperationResult.Success("物品已丢弃")
                    // 更新状态为丢弃状态
                    _state.update {
                        // Only the local copy's status is set to -8000L after a successful
                        // discard, so the screen reflects it without reloading the item.
                        it.copy(
                            item = it.item.copy(status = -8000L),
                        )
                    }
                    // 添加延迟清除结果的逻辑
                    delay(2000) // 显示成功消息一段时间
                    _operationResult.value = null // 清除消息
                } else {
                    _operationResult.value = OperationResult.Error("丢弃失败，请重试")
                }
            } catch (e: Exception) {
                LogUtil.error(logTag, "Error performing discard: ${e.message}", e)
                _operationResult.value = OperationResult.Error("丢弃过程中发生错误: ${e.message}")
            } finally {
                showDiscardDialogFlow.value = false
            }
        }
    }

    fun showDeleteDialog() {
        // Same effect as showDeleteConfirmDialog.
        _showDeleteConfirm.value = true
        _showMoreMenu.value = false
    }
    // ===== from ItemDetailViewModel.3.kt =====

    // 执行恢复操作
    fun performRestore() {
        // Closes the restore dialog before the repository calls, and holds isBusy for the whole
        // operation.
        screenModelScope.launch {
            try {
                _isBusy.value = true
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
                    // Because of &&, setArchiveStatus is not called once the status write has
                    // failed. Example: status -8000 and archived 1 with a failed status write
                    // gives false at once and the error result.
                    statusRestored = statusRestored && itemRepository.setArchiveStatus(item.item_id, false)
                }

                if (statusRestored) {
                    // 重新加载数据
                    val updatedItem = itemRepository.getItemById(item.item_id)
                    updatedItem?.let { newItem ->
                        _state.update { it.copy(item = newItem) }
                    }
                    _operationResult.value = OperationResult.Info("已恢复为未使用状态")
                    delay(2000)
                    _operationResult.value = null
                } else {
                    _operationResult.value = OperationResult.Error("恢复失败，请重试")
                }
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(logTag, "Error performing restore: ${e.message}", e)
                _operationResult.value = OperationResult.Error("恢复过程中发生错误: ${e.message}")
            } finally {
                _isBusy.value = false
            }
        }
    }

    /**
     * Goes through updateItem, so a scanned barcode also marks the form dirty.
     */
    fun updateBarcode(barcode: String) {
        updateItem { it.copy(barcode = barcode) }
    }

    // 条码扫描处理
    suspend fun processBarcodeScan(barcode: String) {
        // Called from onBarcodeScanned when no local duplicate exists and from
        // onDuplicateDialogContinueInput. The service gets the current item and attributes to
        // build the proposed field mappings.
        val mappings = barcodeService.convertToFieldMappings(barcode, state.value.item, state.value.itemAttributes)
        // A non-empty list is put into pendingMappingFields, which the UI shows as the mapping
        // dialog; applyFieldMappings or dismissFieldMappings empties it again.
        if (mappings.isNotEmpty()) {
            LogUtil.debug(logTag, "显示字段映射对话框，共 ${mappings.size} 个字段")
            // 将映射写入待选映射字段，UI 据此显示对话框
            _state.update { it.copy(pendingMappingFields = mappings) }
        } else {
            LogUtil.debug(logTag, "无可用字段映射，显示提示信息")
            _state.update {
                it.copy(
                    showErrorDialog = true,
                    errorMessage = "未从系统库中查询到该条码信息\n（目前支持的条码数大约20%，等待后续完善）"
                )
            }
        }
    }

    /**
     * Reads the state once, and the local currentItem here hides the snapshot field of the same
     * name. The result is written with copy on that read item and not through updateItem, so
     * isDirty is not changed by the recalculation.
     */
    fun recalculateExpiryDate() {
        val currentState = _state.value
        val currentItem = currentState.item

        LogUtil.debug(logTag, "recalculateExpiryDate 被调用")
        LogUtil.debug(logTag, "当前模式: ${currentState.expiryInputMode}")
        LogUtil.debug(logTag, "生产日期: ${currentItem.production_date}")
        LogUtil.debug(logTag, "保质期小时: ${currentItem.shelf_life_hours}")
        LogUtil.debug(logTag, "当前到期日期: ${currentItem.expiration_date}")

        // 只有在有生产日期和保质期时才计算，否则清空到期日期
        if ((currentItem.production_date ?: 0L) > 0L &&
            (currentItem.shelf_life_hours ?: 0.0) > 0.0) {
            LogUtil.debug(logTag, "开始计算到期日期...")
            // Runs only when production_date > 0 and shelf_life_hours > 0. Example: a production
            // date with shelf_life_hours 0.0 takes the else branch and expiration_date becomes
            // null.
            val calculatedExpiry = ExpiryCalculationUtil.computeExpirationTime(currentItem)
            LogUtil.debug(logTag, "计算出的到期日期: $calculatedExpiry")
            _state.update {
                it.copy(
                    item = currentItem.copy(expiration_date = calculatedExpiry)
                )
            }
        } else {
            LogUtil.debug(logTag, "缺少必要信息，清空到期日期")
            // 如果没有生产日期或保质期，清空到期日期
            _state.update {
                it.copy(
                    item = currentItem.copy(expiration_date = null)
                )
            }
        }
    }

    /**
     * Same effect as hideDeleteDialog.
     */
    fun dismissDeleteConfirmDialog() {
        _showDeleteConfirm.value = false
    }

    // 以状态 3000 记录一次使用事件
    fun logUsageEvent(onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        // Hands the helper a copy with status 3000L; the item held in state keeps its status. The
        // helper records the event in screenModelScope and reports through the two callbacks.
        val item = state.value.item
        UsageEventHelper.recordUsageEvent(
            item = item.copy(status = 3000L),
            repository = itemRepository,
            scope = screenModelScope,
            onSuccess = { onSuccess() },
            onError = onFailure
        )
    }

    // 打开删除确认框并收起菜单
    fun showDeleteConfirmDialog() {
        // Same effect as showDeleteDialog.
        _showDeleteConfirm.value = true
        _showMoreMenu.value = false
    }

    // 应用属性
    fun applyFieldMappings(checked: Set<String>) {
        // Works on locals and writes the state once at the end. Only mappings whose key is in
        // checked apply, in list order, so a later mapping sees the fields set by an earlier one.
        var updatedItem = state.value.item
        val updatedAttributes = state.value.itemAttributes.toMutableList()

        state.value.pendingMappingFields.forEach { mapping ->
            if (checked.contains(mapping.key)) {
                updatedItem = mapping.apply(updatedItem, true)
                // applyAttr, when present, edits the mutable copy of the attribute list in place
                // rather than returning a new list.
                mapping.applyAttr?.invoke(updatedAttributes, true)
            }
        }

        // pendingMappingFields is emptied in the same update, which closes the dialog; with an
        // empty checked set the item stays as it was and the dialog still closes. isDirty is not
        // set here.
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
        // Puts back the Valid result that onSave replaced after a failed validate().
        _state.update { it.copy(validationResult = ValidationResult.Valid) }
    }
    // ===== from ItemDetailViewModel.4.kt =====

    private fun clearState() {
        // Drops the snapshot. With currentItem null, hasUnsavedChanges treats the item fields as
        // unchanged and compares attributes and reminders with empty lists.
        LogUtil.logger.debug(logTag, "清除初始状态")
        currentItem = null
        originalAttributes = emptyList()
        originalReminders = emptyList()
    }

    fun clearMessageTip() {
        _state.update { it.copy(showMsgTip = false, messageTip = null) }
    }

    private fun resetDuplicateState() {
        // Also clears isSaving, so closing the duplicate dialog leaves no saving flag behind.
        _state.update {
            it.copy(showDuplicateBarcodeDialog = false, duplicateBarcode = null, duplicateItems = emptyList(), isSaving = false)
        }
    }

    /**
     * 重复条码弹窗：继续录入
     */
    fun onDuplicateDialogContinueInput() {
        // A null barcode returns at once and leaves the dialog state as it is.
        val barcode = state.value.duplicateBarcode ?: return
        // The barcode is read before resetDuplicateState, which sets duplicateBarcode to null.
        resetDuplicateState()
        screenModelScope.launch {
            processBarcodeScan(barcode)
        }
    }

    /**
     * 重复条码弹窗：跳转到按条码筛选的物品列表
     */
    fun onDuplicateDialogViewItems(navigator: Navigator) {
        // Read before the reset for the same reason; a null value is passed to ItemListScreen as
        // it is.
        val barcode = state.value.duplicateBarcode
        resetDuplicateState()
        navigator.push(ItemListScreen(barcode = barcode))
    }

    /**
     * onResume 时重新加载分类索引
     */
    fun refreshOnResume() {
        // Does nothing until an edit has gone through updateItem. The category, location and
        // storage paths are not recomputed from the rebuilt indexes.
        if (!isDirty) {
            return
        }
        LogUtil.logger.debug(logTag, "refreshOnResume")
        screenModelScope.launch {
            CategoryDataManager.instance.refresh()
            val indexes = categoryRepository.buildIndexes(CategoryDataManager.categoriesFlow.first())
            _state.update { it.copy(categoryIndexes = indexes) }
        }
    }

    fun refreshUsageStatistics() {
        // A new item that has not been given an id yet, with a blank item_id, is skipped.
        screenModelScope.launch {
            val currentItemId = state.value.item.item_id
            if (currentItemId.isNotBlank()) {
                loadUsageStatistics(currentItemId)
            }
        }
    }

    private fun clearPendingAttributes() {
        // Empties pendingAttributes in state.
        _state.update { it.copy(pendingAttributes = emptyList()) }
    }

    /**
     * 保存初始状态用于变更检测
     */
    private fun saveInitialStateForChangeDetection() {
        // Called by enterEditMode, initializeNewItem, loadItem in editing mode and a successful
        // onSave. The attribute and reminder lists are copied element by element, so later state
        // changes do not reach the snapshot.
        LogUtil.logger.debug(logTag, "保存初始状态用于变更检测")
        currentItem = state.value.item.copy()
        originalAttributes = state.value.itemAttributes.map { it.copy() }
        originalReminders = state.value.reminderSets.map { it.copy() }
    }

    /**
     * 丢弃未保存的变更，恢复到初始状态
     */
    fun discardUnsavedChanges() {
        // Restores item, attributes and reminders only when a snapshot exists and leaves editing
        // mode. clearState runs in both cases, so a second call finds no snapshot and only clears.
        LogUtil.logger.debug(logTag, "丢弃未保存的变更")
        val savedItem = currentItem
        if (savedItem != null) {
            _state.update {
                it.copy(
                    item = savedItem,
                    itemAttributes = originalAttributes,
                    reminderSets = originalReminders,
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
        // Loads the source item with its attributes and turns it into a new unsaved item in New
        // mode with editing on. A missing source or any exception falls back to initializeNewItem.
        LogUtil.logger.debug(logTag, "开始复制物品: $sourceItemId")
        
        try {
            // 直接从数据库加载源物品的完整数据
            val sourceItemWithDetails = itemRepository.getItemWithDetails(sourceItemId)
            
            if (sourceItemWithDetails != null) {
                LogUtil.logger.debug(logTag, "找到源物品: ${sourceItemWithDetails.item.name}")
                
                // 创建新的物品
                val newItem = sourceItemWithDetails.item.copy(
                    item_id = ItemStatusUtil.newRandomId(),  // 创建新的唯一ID
                    batch_number = ItemStatusUtil.currentTimestampKey(),  // 新的时间戳键（新建物品也写在 batch_number）
                    parent_item_id = sourceItemWithDetails.item.parent_item_id ?: sourceItemWithDetails.item.item_id,  // 链表结构：首个副本指向源，多层时继承
                    created_at = DateTimeUtils.currentTimeSeconds(), // 使用当前秒
                    updated_at = DateTimeUtils.currentTimeSeconds(), // 使用当前秒
                    shelf_life_hours = 0.0,
                    production_date = null,
                    status = 0L
                )
                
                // 复制属性，为每个属性生成新的唯一ID
                val copiedAttributes = sourceItemWithDetails.attributes.map { attribute ->
                    attribute.copy(
                        attribute_id = ItemStatusUtil.newRandomId(),  // 创建新的唯一ID
                        item_id = newItem.item_id,  // 关联到新物品
                        created_at = DateTimeUtils.currentTimeSeconds(), // 使用当前秒
                        updated_at = DateTimeUtils.currentTimeSeconds() // 使用当前秒
                    )
                }
                
                // 新建物品副本的提醒默认空列表（不继承源物品的提醒配置）
                val copiedReminders = emptyList<ReminderSetting>()
                
                // The new item is written to state before initializePathsFromItem and
                // syncExpiryUiState, so both work on the copy.
                _state.update {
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
                syncExpiryUiState()
                LogUtil.logger.debug(logTag, "copyItem完成后保质期状态: shelfLifeHours=${newItem.shelf_life_hours}, expiryInputValue=${_state.value.expiryInputValue}, expiryInputUnit=${_state.value.expiryInputUnit}")
                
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
        // The snapshot is taken before isEditing turns on, so hasUnsavedChanges compares with the
        // values shown when editing began.
        LogUtil.logger.debug(logTag, "进入编辑模式，保存初始状态")
        saveInitialStateForChangeDetection()
        _state.update { it.copy(isEditing = true) }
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
        // Only stores the values and loads nothing. ensureInitialized must come after this call,
        // because loadItemForMode and initializeNewItem read these fields when they run. The
        // prefill ids land in the same fields that initializeNewItem uses for a blank item.
        LogUtil.logger.debug(logTag, "setScreenParams: itemId=$itemId, mode=$mode, copyItemId=$copyItemId, " +
                "autoOpenAction=$autoOpenAction, prefillItemTypeId=$prefillItemTypeId, " +
                "prefillCategoryId=$prefillCategoryId, prefillLocationId=$prefillLocationId, " +
                "prefillStorageId=$prefillStorageId")
        this.itemId = itemId
        this.mode = mode
        this.copyItemId = copyItemId
        this.autoOpenAction = autoOpenAction

        // 新建物品预填参数
        this.itemTypeId = prefillItemTypeId
        this.categoryId = prefillCategoryId
        this.locationId = prefillLocationId
        this.storageMethodId = prefillStorageId

        // instanceId carries the screen instance ID.
        this._instanceId.value = instanceId
    }

    // ===== from ItemDetailViewModel.5.kt =====

    fun onEditCustomAttributeSnapshot(attributeId: String, name: String, desc: String?, unit: String?) {
        screenModelScope.launch {
            // Icon and required flag are kept from the attribute in state; the local list is
            // patched only after this call returns.
            val attr = _state.value.itemAttributes.find { it.attribute_id == attributeId }
            // The repository is called even when the attribute is not in state; then icon is null,
            // the required flag is 0L and the local map below changes nothing.
            itemRepository.updateItemAttributeSnapshotFields(
                attributeId = attributeId,
                name = name,
                description = desc,
                unit = unit,
                icon = attr?.template_icon,
                isRequired = attr?.template_is_required ?: 0L
            )

            // 更新本地状态
            _state.update { state ->
                state.copy(
                    itemAttributes = state.itemAttributes.map { attr ->
                        if (attr.attribute_id == attributeId) {
                            attr.copy(
                                template_name = name,
                                template_description = desc,
                                template_unit = unit
                            )
                        } else attr
                    }
                )
            }

            LogUtil.logger.debug(logTag, "属性快照已更新: $attributeId")
        }
    }

    /**
     * Always opens the error dialog, even for a null message.
     */
    fun setErrorMessage(message: String?) {
        _state.update {
            it.copy(showErrorDialog = true, errorMessage = message)
        }
    }

    private fun showError(message: String) = setErrorMessage(message)

    // 确保只在必要的情况下初始化
    fun ensureInitialized() {
        // The flags are set before the coroutine starts, so a second call made while loading is
        // still running returns here instead of starting a second load.
        if (hasInitialized && _barcode.value == lastInitializedBarcode) {
            LogUtil.logger.debug(logTag, "ensureInitialized: already initialized")
            return
        }

        hasInitialized = true
        lastInitializedBarcode = _barcode.value

        screenModelScope.launch {
            LogUtil.logger.debug(logTag, "ensureInitialized with saved params: itemId=$itemId, mode=$mode, copyItemId=$copyItemId, prefillItemTypeId=$itemTypeId, prefillCategoryId=$categoryId, prefillLocationId=$locationId, prefillStorageId=$storageMethodId")
            // Initial data is loaded before the item within one coroutine, so loadItemForMode runs
            // only after loadInitialData has returned.
            loadInitialData()
            // For Edit and View, loadItem starts its own coroutine, so isInitialized can become
            // true before the item itself has arrived in state.
            loadItemForMode()
            _state.update { it.copy(isInitialized = true) }
        }
    }

    // 仅在直接输入模式下处理到期日期
    fun onExpiryDateChange(expiryDate: Long?) {
        // In Calculate mode the picked date is ignored, because there the date comes from
        // production date and shelf life.
        if (_state.value.expiryInputMode == ExpiryInputMode.Direct) {
            LogUtil.logger.debug(logTag, "处理到期日期变化（直接模式）: $expiryDate")
            updateItem { it.copy(expiration_date = expiryDate) }
        }
    }

    /**
     * The mode comes from production date and shelf life, and it overwrites whatever mode was set
     * before, including the one loadItem infers. The unit and the display value come from
     * shelf_life_hours. In Calculate mode the expiry date is recomputed at once.
     */
    fun syncExpiryUiState() {
        val item = _state.value.item
        LogUtil.logger.debug(logTag, "同步保质期UI状态")
        val mode = ExpiryCalculationUtil.resolveInputMode(item.production_date, item.shelf_life_hours)
        val (unit, value) = ExpiryCalculationUtil.bestUnitPair(item.shelf_life_hours)
        LogUtil.logger.debug(logTag, "保质期状态同步: mode=$mode, unit=$unit, value=$value, productionDate=${item.production_date}, shelfLifeHours=${item.shelf_life_hours}")
        _state.update {
            it.copy(expiryInputMode = mode, expiryInputUnit = unit, expiryInputValue = value)
        }
        if (mode == ExpiryInputMode.Calculate) {
            recalculateExpiryDate()
        }
    }

    /**
     * The archived flag is read before the coroutine starts. 1L means unarchive; any other value
     * means archive, and that same flag picks the success text.
     */
    fun toggleArchiveStatus() {
        val currentItem = _state.value.item
        val isArchived = currentItem.archived == 1L
        screenModelScope.launch {
            _isBusy.value = true
            try {
                val success = itemRepository.setArchiveStatus(currentItem.item_id, !isArchived)
                if (!success) {
                    showError("操作失败，请重试")
                } else {
                    // After a successful toggle the item is reloaded; if that returns null, state
                    // and message stay unchanged.
                    val updatedItem = itemRepository.getItemById(currentItem.item_id)
                    if (updatedItem != null) {
                        _state.update { it.copy(item = updatedItem) }
                        _operationResult.value = OperationResult.Info(
                            if (isArchived) "取消归档成功" else "归档成功"
                        )
                        delay(2000L)
                        _operationResult.value = null
                    }
                }
            } catch (e: Exception) {
                LogUtil.logger.error(logTag, "Error toggling archive status: ${e.message}", e)
                showError("操作发生错误")
            } finally {
                _isBusy.value = false
            }
        }
    }

    /**
     * If text has been typed, the same number is reread in the new unit and stored as shelf life
     * hours; otherwise the stored hours stay and only the display value is redone in the new unit.
     */
    fun onExpiryUnitChange(unit: ExpiryInputUnit) {
        LogUtil.logger.debug(logTag, "保质期单位变化: $unit")
        _state.update { it.copy(expiryInputUnit = unit) }
        val value = uiState.value.expiryInputValue
        if (value.isNotEmpty()) {
            updateShelfLife(ExpiryCalculationUtil.parseToHours(value, unit))
            return
        }
        // 没有输入值时按新单位重新显示已有保质期
        val formatted = ExpiryCalculationUtil.convertHoursToUnit(uiState.value.item.shelf_life_hours, unit)
        _state.update { it.copy(expiryInputValue = formatted) }
    }

    /**
     * Replaces the list as given, with no id checks and no isDirty.
     */
    fun updateAttributes(attributes: List<ItemAttribute>) {
        _state.update { it.copy(itemAttributes = attributes) }
    }

    /**
     * Every change of the text is parsed at once with the current unit, and whatever parseToHours
     * returns becomes shelf_life_hours.
     */
    fun onExpiryValueChange(value: String) {
        LogUtil.logger.debug(logTag, "保质期输入值变化: $value")
        _state.update { it.copy(expiryInputValue = value) }
        updateShelfLife(ExpiryCalculationUtil.parseToHours(value, uiState.value.expiryInputUnit))
    }
    // ===== from ItemDetailViewModel.6.kt =====

    // ========== Validation Operations ==========

    /**
     * 验证表单
     */
    fun validate(): ValidationResult {
        // Errors are grouped by card title. Example: a blank name and item_type_id -1 give one key
        // with two messages and isValid false. Nothing is written to state here; onSave stores the
        // result.
        val st = _state.value
        val errors = mutableMapOf<String, MutableList<String>>()
        if (st.item.name.isBlank()) {
            errors.getOrPut("基础信息卡片") { mutableListOf() }.add("物品名称不能为空")
        }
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
        // isEditing is true for New and Edit and false for View, and it is set before the item is
        // created, copied or loaded.
        val mode = mode
        _state.update { it.copy(mode = mode, isEditing = mode != ItemDetailMode.View) }
        when (mode) {
            ItemDetailMode.New -> {
                // 检查是否有源物品ID可以复制
                val sourceId = copyItemId
                if (sourceId != null) {
                    LogUtil.d(logTag, "执行复制逻辑，源物品ID: $sourceId")
                    copyItem(sourceId)
                } else {
                    LogUtil.d(logTag, "新建物品，无复制源")
                    initializeNewItem()
                }
            }
            ItemDetailMode.Edit, ItemDetailMode.View -> {
                // A null itemId opens the error dialog instead of loading.
                itemId?.let { loadItem(it) }
                    ?: setErrorMessage("缺少物品ID")
            }
        }
    }

    // ========== State Update ==========

    /**
     * 更新物品信息
     */
    fun updateItem(update: (Item) -> Item) {
        // Every change made through here marks the form dirty.
        _state.update { it.copy(item = update(it.item)) }
        // Set after the update call, for every change that goes through here, even one that leaves
        // the item equal.
        isDirty = true
    }

    /**
     * Runs on Dispatchers.IO and turns any exception into false, so the caller only sees a
     * boolean.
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
     * Both methods only store the mode; neither recalculates the expiry date.
     */
    fun changeExpiryInputMode(mode: ExpiryInputMode) {
        LogUtil.d(logTag, "手动更新保质期输入模式: $mode")
        _state.update { it.copy(expiryInputMode = mode) }
    }

    fun setExpiryInputMode(mode: ExpiryInputMode) {
        _state.update { it.copy(expiryInputMode = mode) }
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
        // use_record_type follows the new type through the helper's lookup table.
        updateItem { currentItem ->
            currentItem.copy(
                item_type_id = typeId,
                use_record_type = UsageEventHelper.lookupValue(typeId)
            )
        }
        // Only fills attributes when the list is empty, so a type change keeps attributes that are
        // already there.
        loadDefaultAttributesForType(typeId)
        LogUtil.d(
            logTag,
            "物品类型更改为: $typeId, 自动设置使用类型为: ${UsageEventHelper.lookupValue(typeId)}"
        )
    }

    /**
     * 设置分类路径，路径最后一项作为分类ID
     */
    fun updateCategoryPath(path: List<String>) {
        // Same effect as setItemPath: the leaf id becomes category_id and isDirty is not set.
        _state.update {
            val item = it.item.copy(category_id = path.lastOrNull())
            it.copy(item = item, categoryPath = path)
        }
    }

    /**
     * 设置过期日期
     */
    fun setExpirationDate(date: Long?) {
        // Unlike onExpiryDateChange, this writes the date in either input mode.
        updateItem { it.copy(expiration_date = date) }
    }

    /**
     * 设置购买日期
     */
    fun setPurchaseDate(date: Long?) {
        updateItem {
            it.copy(purchase_date = date)

        }
        // 在Calculate模式下，购买日期变化也会影响过期日期计算
        if (_state.value.expiryInputMode == ExpiryInputMode.Calculate) {
            recalculateExpiryDate()
        }
    }

    /**
     * 设置生产日期
     */
    fun setProductionDate(date: Long?) {
        updateItem { it.copy(production_date = date) }
        if (_state.value.expiryInputMode == ExpiryInputMode.Calculate) {
            recalculateExpiryDate()
        }
    }

    /**
     * 设置使用记录类型
     */
    fun setUseRecordType(type: Int) {
        // The Int from the UI is widened to the Long field.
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
        // Removes first, then inserts, so toIndex counts in the shortened list: [A,B,C] with 0→2
        // gives [B,C] and then [B,C,A]. An index outside the list throws
        // IndexOutOfBoundsException.
        val list = state.value.itemAttributes.toMutableList()
        list.add(toIndex, list.removeAt(fromIndex))
        // hasUnsavedChanges compares attributes position by position, so a pure reorder counts as
        // a change.
        _state.update { it.copy(itemAttributes = list) }
    }

    fun hideDiscardDialog() {
        showDiscardDialogFlow.value = false
    }

    fun showDiscardDialog() {
        // Opening the discard dialog also resets the navigate-back flag to false.
        showDiscardDialogFlow.value = true
        navigateBackFlow.value = false
    }

    /**
     * 初始化新建物品
     */
    fun initializeNewItem() {
        // 优先使用筛选数据中的物品，否则按类型创建默认物品
        val typeId = itemTypeId ?: 0L
        // Without a prefilled type the type id is 0L, and the use record type is looked up for
        // that id.
        val useRecordType = UsageEventHelper.lookupValue(typeId)
        // A blank item is built only when itemFilter is null; it takes a random id, a timestamp
        // key and the prefill category, location and storage ids from setScreenParams.
        val newItem = itemFilter?.item ?: Item(
            0L,
            ItemStatusUtil.newRandomId(),
            "",
            null,
            ItemStatusUtil.currentTimestampKey(),
            typeId,
            categoryId,
            locationId,
            storageMethodId,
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
        // Picks the unit from the stored hours and formats the value in it, so the shelf life
        // input opens showing the item's own shelf life.
        val parsedUnit = ExpiryCalculationUtil.unitFromHours(shelfLifeHours)
        val parsedValue = ExpiryCalculationUtil.convertHoursToUnit(shelfLifeHours, parsedUnit)

        // New items always start in Direct input mode, whatever their dates are.
        _state.update {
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

        // The snapshot is taken after the state is written, so a freshly created item starts with
        // no unsaved item changes.
        saveInitialStateForChangeDetection()

        // 已指定类型且没有附加属性时，按类型初始化属性
        if (itemTypeId != null && attrs.isEmpty()) {
            // Only when a type was prefilled and itemFilter gave no attributes; the templates load
            // in a separate coroutine.
            loadDefaultAttributesForType(typeId)
        }
    }

    // ========== Mode Methods ==========

    /**
     * 检查是否有未保存的变更
     */
    fun hasUnsavedChanges(): Boolean {
        // Outside editing mode the answer is always false, without any comparison.
        val st = state.value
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
    // ===== from ItemDetailViewModel.7.kt =====

    /**
     * Initialize category, location, and storage paths from current item data
     */
    fun initializePathsFromItem(item: Item) {
        // Uses the category indexes already in state, so loadInitialData has to have run; with the
        // empty default indexes all three paths come out empty.
        val treeIndexes = state.value.categoryIndexes

        // 设置分类路径（从item的item_type_id映射到分类管理中的路径）
        val categoryOwnerType = item.item_type_id
        LogUtil.logger.debug(
            logTag,
            "initializePathsFromItem: item_type_id=${item.item_type_id}, categoryOwnerType=$categoryOwnerType"
        )

        // Categories are looked up in the tree keyed by the item's item_type_id. Each path lists
        // the category_id values from the root down to the node, and an id not found gives an
        // empty list.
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
        _state.updateWith {
            copy(
                categoryPath = categoryPath,
                locationPath = locationPath,
                storagePath = storagePath
            )
        }
    }

    /**
     * A failed validation is stored in state and returns before isBusy is set, so the busy flag
     * never flashes for it.
     */
    fun onSave() {
        screenModelScope.launch {
            val validationResult = validate()
            if (!validationResult.isValid) {
                //校验未通过
                _state.updateWith { copy(validationResult = validationResult) }
                return@launch
            }
            _isBusy.value = true



            try {
                val now = Clock.System.now().epochSeconds
                // A positive open_date sets the stored status to 4000L; otherwise the current
                // status is kept. Example: open_date null or 0 leaves the status unchanged.
                var nextStatus = uiState.value.item.status
                if (uiState.value.item.open_date != null && uiState.value.item.open_date!! > 0) {
                    // 已开封
                    nextStatus = 4000L
                }
                val itemToPersist = uiState.value.item.copy(updated_at = now, status = nextStatus)
                // View counts as an update just like Edit; only New inserts.
                val isEdit = uiState.value.mode == ItemDetailMode.Edit
                        || uiState.value.mode == ItemDetailMode.View
                // Attributes and reminders are saved exactly as they are in state, together with
                // the item.
                val saveSuccess = itemRepository.saveItem(
                    itemToSave = itemToPersist,
                    itemAttributes= uiState.value.itemAttributes,
                    reminderSets = uiState.value.reminderSets,
                    isUpdate = isEdit
                )
                if (saveSuccess) {
                    refresh()


                    // 更新状态为保存成功，并重置脏标志
                    _state.updateWith {
                        // Only updated_at is copied back into the item in state. New switches to
                        // View, which stops a second save from inserting again.
                        copy(
                            item = this.item.copy(updated_at = now),
                            mode = if (this.mode == ItemDetailMode.New) {
                                // 保存成功后，模式由 New 切换为 View
                                ItemDetailMode.View
                            } else {
                                // 其他模式（如 Edit）保持不变
                                this.mode
                            },
                            saveCompleted = true,
                            isEditing = false,
                        )
                    }
                    isDirty = false
                    // The saved values become the base that later edits are compared with.
                    saveInitialStateForChangeDetection()
                    // 使用 ReminderManager 为物品创建默认的到期提醒
                    val reminderManager = ReminderManager(itemRepository)
                    // The old reminders for the item are removed before the defaults are created,
                    // so saving again does not pile up duplicate expiry reminders.
                    val savedItemId = uiState.value.item.item_id
                    // 先删除旧的提醒（如果存在）
                    reminderManager.removeRemindersForItem(savedItemId)
                    reminderManager.createDefaultExpiryReminders(uiState.value.item)


                    // The finally block comes after the 2 second delay, so isBusy stays true until
                    // the message has been cleared.
                    _operationResult.value = OperationResult.Info("保存成功！")
                    //2s后清除结果
                    delay(2000)
                    _operationResult.value = null
                } else {
                    // 保存失败，显示错误
                    showError("保存失败，请重试")
                }
            } catch (e: Exception) {
                LogUtil.logger.error(logTag, "Error during save: ${e.message}", e)
                // 处理保存过程中的异常
                showError("保存过程中发生错误: ${e.message}")
            } finally {
                _isBusy.value = false
            }
        }
    }

    /**
     * Does nothing when the item already has attributes; otherwise it replaces the empty list with
     * one attribute per template of the type, in the order the repository returns them.
     */
    fun loadDefaultAttributesForType(itemTypeId: Long) {
        screenModelScope.launch {
            if (state.value.itemAttributes.isNotEmpty()) {
                LogUtil.logger.debug(logTag, "loadDefaultAttributesForType:${state.value.itemAttributes.size}")
                return@launch
            }
            val templates = itemRepository.getAttributeTemplatesForItemType(itemTypeId)
            val defaultAttributes = templates.map { template ->
                ItemAttribute(
                    id = 0L,
                    attribute_id = ItemStatusUtil.newRandomId(),
                    item_id = state.value.item.item_id,
                    attribute_template_id = template.template_id,
                    value_ = template.default_value ?: "",
                    is_active = 1L,
                    archived = 0L,
                    archived_at = null,
                    created_at = getCurrentTimestamp(),
                    updated_at = getCurrentTimestamp(),
                    template_name = template.name,
                    template_description = template.description,
                    template_type = template.attribute_type,
                    template_unit = template.unit,
                    template_icon = template.attribute_icon,
                    template_is_required = template.is_required
                )
            }
            _state.updateWith { copy(itemAttributes = defaultAttributes) }
        }
    }
    // ===== from ItemDetailViewModel.8.kt =====

    fun hideAddAttributeMenu() {
        _showAddAttributeMenu.value = false
    }

    // ===== 方法声明区域 C：初始化相关 =====
    suspend fun loadInitialData() {
        // The four loads run one after another in the caller's coroutine. The category manager
        // refreshes before its flow's first value is read, so the indexes are built from fresh
        // data.
        LogUtil.logger.debug(logTag, "loadInitialData")
        val availableItemTypes = itemRepository.getAllItemTypes()
        val allAttributeTemplates = itemRepository.getAllAttributeTemplates()
        val availableReminderTemplates = itemRepository.getAllReminderTemplates()
        // 获取分类信息
        CategoryDataManager.instance.refresh()
        val allCategoriesGrouped = CategoryDataManager.categoriesFlow.first()
        // 构建分类索引
        val categoryIndexes = categoryRepository.buildIndexes(allCategoriesGrouped)
        _state.update {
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
        // Goes through updateItem, so it marks the form dirty. The recalculation runs only in
        // Calculate mode, and a null from parsing leaves shelf_life_hours null and clears the
        // expiry date there.
        updateItem { it.copy(shelf_life_hours = shelfLife) }
        if (_state.value.expiryInputMode == ExpiryInputMode.Calculate) {
            recalculateExpiryDate()
        }
    }

    /**
     * Runs in its own coroutine; an id with no stored item opens the error dialog and stops there.
     */
    private fun loadItem(itemId: String) {
        screenModelScope.launch {
                val itemDetails = itemRepository.getItemWithDetails(itemId)
                if (itemDetails == null) {
                    showError("加载物品失败：未找到指定物品")
                    return@launch
                }
                LogUtil.logger.debug(logTag, "loadItem:${itemDetails.item}")

                // 根据物品的保质期数据推断输入模式
                val production_date = itemDetails.item.production_date ?: 0
                val shelf_life_hours = itemDetails.item.shelf_life_hours ?: 0.0
                // Calculate needs both a production date and shelf life above zero. Example: a
                // production date with shelf life 0 gives Direct, as does no production date at
                // all.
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
                // The usage counts are loaded before the item is put into state.
                loadUsageStatistics(itemId)
                // 更新 state 一个封包中
                _state.update {
                    it.copy(
                        item = itemDetails.item,
                        itemAttributes = itemDetails.attributes,
                        reminderSets = itemDetails.reminders,
                        showExpiryFields = ItemStatusUtil.isActiveItem(itemDetails.item),
                        expiryInputMode = expiryMode
                    )
                    }

                // The item is written to state before initializePathsFromItem and syncExpiryState
                // run, so both read the loaded item rather than the initial blank one.
                initializePathsFromItem(itemDetails.item)

                // 在设置 item/attributes 到状态后，立即同步保质期输入态
                syncExpiryUiState()
                // isEditing was set by loadItemForMode, so only Edit mode takes the snapshot here.
                if (_state.value.isEditing) {
                    saveInitialStateForChangeDetection()
                }
                // 添加调试信息
                val item = itemDetails.item

            val savedShelfLifeHours = item.shelf_life_hours
            val currentExpiryInputValue = _state.value.expiryInputValue
            val currentExpiryInputUnit = _state.value.expiryInputUnit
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
        // Any failure is logged and sets both counts to 0, so a broken statistics query does not
        // stop the item from loading.
        try {
            LogUtil.logger.debug(logTag, "开始加载使用统计，物品ID: $itemId")
            val (totalCount, monthlyCount) = itemRepository.getUsageStatistics(itemId)
            _state.update {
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
            _state.update {
                it.copy(
                    totalUsageCount = 0,
                    monthlyUsageCount = 0
                )
            }
        }
    }

    // ===== 方法声明区域 N：状态写入/重置/刷新 =====
    private fun setLoading(isLoading: Boolean) {
        // Despite the name, this writes the archive state flag.
        _archiveState.value = isLoading
    }

    // ===== 方法声明区域 M：基础辅助/通用方法 =====
    private fun getCurrentTimestamp(): Long {
        // Epoch seconds, the unit this class uses for created_at and updated_at on new attributes
        // and items.
        return DateTimeUtils.currentEpochSeconds()
    }

    fun setExpiryInputVisible(visible: Boolean) {
        _expiryInputVisible.value = visible
    }

    // ===== 界面动作：菜单与确认对话框 =====
    fun setMoreMenuVisible(visible: Boolean) {
        // Used for both opening and closing the more menu.
        _showMoreMenu.value = visible
    }

    fun showArchiveDialog() {
        // Opening any confirmation dialog also closes the more menu.
        _showArchiveConfirm.value = true
        _showMoreMenu.value = false
    }

    fun dismissArchiveDialog() {
        _showArchiveConfirm.value = false
    }

    fun showRestoreDialog() {
        _showRestoreConfirm.value = true
        _showMoreMenu.value = false
    }

    fun dismissRestoreDialog() {
        _showRestoreConfirm.value = false
    }

    /**
     * Closes the scanner and the duplicate-barcode dialog.
     */
    fun hideDialog() {
        _showBarcodeScan.value = false
        resetDuplicateState()
    }

    /**
     * Drops the scanned field mappings without applying any, which closes the mapping dialog.
     */
    fun dismissFieldMappings() {
        _state.update { it.copy(pendingMappingFields = emptyList()) }
    }

}
