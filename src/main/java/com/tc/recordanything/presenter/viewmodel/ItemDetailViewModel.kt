package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.tc.recordanything.datamodel.model.ValidationResult
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.services.BarcodeService
import com.tc.recordanything.services.FieldMappingService
import com.tc.recordanything.ui.screen.hometab.AutoOpenAction
import com.tc.recordanything.util.ItemStatusUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import product.Item
import product.ItemAttribute
import unnamed.AppCameras

/**
 * ItemDetailViewModel - 物品详情ViewModel
 */
class ItemDetailViewModel : ScreenModel {
    /**
     * Looks up the template by id. If none matches, nothing changes. Calling this twice with the
     * same id appends two attributes, each with its own random id.
     */
    fun onAddCustomAttribute(templateId: String) {
        screenModelScope.launch {
            // 获取模板信息
            val template = itemRepository.getAllAttributeTemplates2().find { it.template_id == templateId }
            if (template != null) {
                // The new attribute takes the current item's id, so an item still being created
                // links it to whatever id the blank item holds. A null default value becomes an
                // empty string.
                val newAttribute = ItemAttribute(
                    0L,
                    ItemStatusUtil.newRandomId(),
                    _state.value.item.item_id,
                    template.template_id,
                    template.default_value ?: "",
                    1L,
                    0L,
                    null,
                    getNowMillis(),
                    getNowMillis(),
                    // 映射模板信息
                    template.name,
                    template.description,
                    template.attribute_type,
                    template.unit,
                    template.attribute_icon,
                    template.is_required
                )
                // Appends rather than replaces, so earlier attributes and their edited values are
                // kept.
                _state.update { currentState ->
                    currentState.copy(
                        itemAttributes = currentState.itemAttributes + newAttribute
                    )
                }
                // Adding a custom attribute hides the expiry input, which create mode turns on.
                setExpiryInputVisible(false)
            }
        }
    }

    /**
     * Only the first path entry is written to the item's storage_path. An empty list clears it to
     * null, while the whole list stays in storagePath.
     */
    fun updatePath(path: List<String>) {
        _state.update { currentState ->
            currentState.copy(
                storagePath = path,
                item = currentState.item.copy(storage_path = path.firstOrNull())
            )
        }
    }

    fun hideAddAttribute() {
        _showAddAttributeDialog.value = false
    }

    // Repositories
    private val itemRepository = ItemRepository()
    private val categoryRepository = CategoryRepository()

    private val logTag = "ItemDetailViewModel"
    
    // UI State
    private val _state = MutableStateFlow(ItemDetailState())
    val state: StateFlow<ItemDetailState> = _state.asStateFlow()

    // 添加属性对话框状态
    private val _showAddAttributeDialog = MutableStateFlow(false)
    val showAddAttributeDialog: StateFlow<Boolean> = _showAddAttributeDialog.asStateFlow()

    // Barcode scanning state
    private val _showBarcodeScan = MutableStateFlow(false)
    val showBarcodeScan: StateFlow<Boolean> = _showBarcodeScan.asStateFlow()

    // Discard changes dialog
    private val _showDiscardDialog = MutableStateFlow(false)
    val showDiscardDialog: StateFlow<Boolean> = _showDiscardDialog.asStateFlow()

    // 删除确认对话框
    private val _showDeleteConfirmDialog = MutableStateFlow(false)
    val showDeleteConfirmDialog: StateFlow<Boolean> = _showDeleteConfirmDialog.asStateFlow()
    
    // 编辑状态（由 Android Activity 或 Navigator 注入）
    private var mode: ItemDetailMode = ItemDetailMode.View
    private var itemId: String? = null
    private var selectedCategoryId: Long? = null
    private var itemName: String? = null
    private var itemDescription: String? = null
    
    // Additional data for new items
    private var templateId: String? = null
    var autoOpenAction: AutoOpenAction = AutoOpenAction.NONE
    private var editedName: String? = null
    private var copyItemId: String? = null

    private var originalItem: Item? = null
    private var itemFilter: ItemRepository.ItemSearchCriteria? = null
    private var isDirty = false

    private var attributeTemplates: List<ItemFieldAttrTemplate> = emptyList()
    private var attributes: List<ItemAttribute> = emptyList()
    
    // Field mapping setup
    
    private val _showFieldMappingSetup = MutableStateFlow(false)
    val showFieldMappingSetup: StateFlow<Boolean> = _showFieldMappingSetup.asStateFlow()


    
    private val barcodeService = BarcodeService()

    private val fieldMappingService = FieldMappingService()

    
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

    /**
     * 初始化方法，供Android Activity调用（传统Android UI）
     */
    fun initialize(mode: ItemDetailMode, itemId: String? = null, categoryId: Long? = null, templateId: String? = null, name: String? = null, description: String? = null, copyItemId: String? = null, filter: ItemRepository.ItemSearchCriteria? = null, autoOpenAction: AutoOpenAction = AutoOpenAction.NONE) {
        // Mode, ids and names are kept in fields here, and the state only gets the category id
        // right away. Everything else is filled in by the mode-specific loading below.
        if (!com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel.DEBUG) Logger.d("HomeTabViewModel") { "ItemDetailViewModel initialized with mode: $mode, itemId: $itemId, templateId: $templateId, categoryId: $categoryId" }
        this.mode = mode
        this.itemId = itemId
        this.selectedCategoryId = categoryId
        this.templateId = templateId
        this.autoOpenAction = autoOpenAction
        this.itemName = name
        this.editedName = name
        this.itemDescription = description
        this.copyItemId = copyItemId
        this.itemFilter = filter
        // Writes the caller's category id to the state before any lookup. A null here is replaced
        // further down only if the template lookup finds a category.
        this._state.update { currentState ->
            currentState.copy(categoryId = categoryId)
        }
        
        // 根据模式重置编辑状态
        this.isDirty = false
        
        // 加载现有物品数据（编辑/查看模式）或初始化新物品（创建模式）
        when (mode) {
            ItemDetailMode.Create -> {
                // Called with no arguments, so the create form is built without a category or
                // template. Only the launch below fills in the category afterwards.
                initializeForCreate()
                // 优化：如果没有指定分类但有模板，尝试从模板获取关联分类
                if (categoryId == null && templateId != null) {
                    // Runs separately from initializeForCreate's own coroutine. The two state
                    // updates may land in either order.
                    screenModelScope.launch {
                        val template = itemRepository.getItemTemplateById(templateId)
                        if (template?.category_id != null) {
                            val category = categoryRepository.getCategoryById(template.category_id)
                            if (category != null) {
                                _state.update { 
                                    it.copy(categoryId = category.category_id, categoryName = category.name)
                                }
                            }
                        }
                    }
                }
            }
            ItemDetailMode.Edit, ItemDetailMode.View -> {
                itemId?.let { loadItem(it) }
            }
            ItemDetailMode.Copy -> {
                // Only the lookup is made here. Its result is not stored in the state.
                copyItemId?.let { itemRepository.getItemById(it) }
            }
        }
    }

    /**
     * 初始化方法，供Navigator调用（KMP导航）
     */
    fun initializeWithFilter(mode: ItemDetailMode, itemId: String? = null, categoryId: Long? = null, templateId: String? = null, name: String? = null, description: String? = null, copyItemId: String? = null, filter: ItemRepository.ItemSearchCriteria? = null, autoOpenAction: AutoOpenAction = AutoOpenAction.NONE) {
        if (!com.tc.recordanything.presenter.viewmodel.ItemDetailViewModel.DEBUG) Logger.d("HomeTabViewModel") { "ItemDetailViewModel initialized with mode: $mode, itemId: $itemId, templateId: $templateId, categoryId: $categoryId" }
        // Every field is assigned inside this coroutine, after the template lookup. Until it runs,
        // mode, itemId and the rest still hold their earlier values.
        screenModelScope.launch {
            var finalCategoryId = categoryId
            var finalName = name
            var finalDescription = description

            // 优化：如果是新建模式且关联了模板但未指定分类，尝试从模板中获取关联分类
            if (mode == ItemDetailMode.Create && templateId != null && categoryId == null) {
                val template = itemRepository.getItemTemplateById(templateId)
                if (template?.category_id != null) {
                    finalCategoryId = template.category_id
                    finalName = template.item_name
                    finalDescription = template.item_description
                }
            }

            this@ItemDetailViewModel.mode = mode
            this@ItemDetailViewModel.itemId = itemId
            this@ItemDetailViewModel.selectedCategoryId = finalCategoryId
            this@ItemDetailViewModel.templateId = templateId
            this@ItemDetailViewModel.autoOpenAction = autoOpenAction
            this@ItemDetailViewModel.itemName = finalName
            this@ItemDetailViewModel.editedName = finalName
            this@ItemDetailViewModel.itemDescription = finalDescription
            this@ItemDetailViewModel.copyItemId = copyItemId
            this@ItemDetailViewModel.itemFilter = filter
            
            // 根据模式重置编辑状态
            this@ItemDetailViewModel.isDirty = false
            // The category name is resolved here, so the state gets both id and name in one
            // update. A null id leaves the name null.
            val category = finalCategoryId?.let { categoryRepository.getCategoryById(it) }
            _state.update { currentState ->
                currentState.copy(categoryId = finalCategoryId, categoryName = category?.name)
            }

            // 加载现有物品数据（编辑/查看模式）或初始化新物品（创建模式）
            when (mode) {
                ItemDetailMode.Create -> {
                    // Unlike initialize(), the resolved category, template, name and description
                    // are passed on to the create form.
                    initializeForCreate(finalCategoryId, templateId, finalName, finalDescription)
                }

                ItemDetailMode.Edit, ItemDetailMode.View -> {
                    itemId?.let { loadItem(it) }
                }

                ItemDetailMode.Copy -> {
                    copyItemId?.let { itemRepository.getItemById(it) }
                }
            }
        }
    }
    
    /**
     * 加载物品数据（编辑/查看模式）
     */
    fun loadItem(itemId: String) {
        if (!DEBUG) Logger.d(logTag) { "loadItem called for itemId: $itemId" }
        // Suppliers and animals are fetched before the item, and are only stored if the item
        // exists.
        screenModelScope.launch {
            if (!DEBUG) Logger.d(logTag) { "loadItemForMode called for mode: $mode, itemId: $itemId" }
            setLoading(true)
            val suppliers = itemRepository.getSuppliersByItemId(itemId)
            val animals = itemRepository.getAnimalsByItemId(itemId)
            val item = itemRepository.getItemWithStorageDetail(itemId)
            // The single storage_path id becomes a one-entry list, or an empty list when it is
            // null.
            if (item != null) {
                _state.update { currentState ->
                    currentState.copy(
                        item = item,
                        suppliers = suppliers,
                        animals = animals,
                        categoryId = item.category_id,
                        categoryName = item.category_name,
                        storagePath = item.storage_path?.let { listOf(it) } ?: emptyList(),
                        isLoading = false
                    )
                }
                if (!DEBUG) Logger.d(logTag) { "Item loaded: ${state.value.item}" }
                
                // 初始化路径
                initializePathsFromItem(item)
                
                // 加载使用统计
                loadUsageStatistics(itemId)
            } else {
                // A missing item ends loading and reports an error, leaving the previous item in
                // the state.
                setLoading(false)
                setErrorMessage("物品不存在")
            }
        }
    }
    
    /**
     * 为创建模式初始化表单
     */
    private fun initializeForCreate(categoryId: Long? = null, templateId: String? = null, itemName: String? = null, itemDescription: String? = null) {
        screenModelScope.launch {
            if (!DEBUG) Logger.d(logTag) { "initializeForCreate called with categoryId: $categoryId, templateId: $templateId, name: $itemName" }
            
            var attrTemplates: List<ItemFieldAttrTemplate> = emptyList()
            var initialItem = ItemDetailState().item

            // 优化：如果只有分类ID，尝试从关联模板获取名称和描述
            var finalName = itemName
            var finalDescription = itemDescription

            // With a category but no template, the first template linked to that category supplies
            // the name and description. Both are resolved but not written to the state below.
            if (categoryId != null && templateId == null) {
                val linkedTemplates = itemRepository.getAllItemTemplates().filter { it.category_id == categoryId }
                if (linkedTemplates.isNotEmpty()) {
                    // 选取第一个关联模版的名称和描述作为AI识别的初始值
                    finalName = linkedTemplates[0].item_name
                    finalDescription = linkedTemplates[0].item_description
                }
            }

            // 确定用于获取属性模板的计划ID
            val planId = if (!templateId.isNullOrEmpty()) {
                templateId
            } else if (categoryId != null) {
                // 如果有分类，尝试按分类获取第一个模版的计划
                itemRepository.getAllItemTemplates().find { it.category_id == categoryId }?.plan_id
            } else null

            if (!planId.isNullOrEmpty()) {
                val template = itemRepository.getFirstActiveStorageTemplateByPlanId(planId)
                if (template != null) {
                    // Only the storage template id, plan name and custom attributes are set on top
                    // of a blank item.
                    initialItem = initialItem.copy(
                        storage_template_id = template.template_id,
                        template_name = template.plan_name,
                        custom_attributes = template.custom_attributes
                    )
                    
                    if (template.item_attr_template_id != null) {
                        if (!DEBUG) Logger.d(logTag) { "Batch loading attribute templates for: ${template.item_attr_template_id}" }
                        attrTemplates = itemRepository.getFieldAttrTemplatesByIds(template.item_attr_template_id)
                    }
                }
            } else if (categoryId != null) {
                // 如果模板为空但有分类，尝试从分类获取第一个模版的属性模版
                val categoryTemplates = itemRepository.getAllItemTemplates().filter { it.category_id == categoryId }
                val attrTemplateId = categoryTemplates.firstOrNull()?.item_attr_template_id
                if (!attrTemplateId.isNullOrEmpty()) {
                    attrTemplates = itemRepository.getFieldAttrTemplatesByIds(attrTemplateId)
                }
            }

            // Attributes and storage path are reset for a new item. categoryId is overwritten with
            // this method's argument, which is null when called without one.
            _state.update { it.copy(
                item = initialItem,
                isLoading = false,
                attributeTemplates = attrTemplates,
                itemAttributes = emptyList(),
                storagePath = emptyList(),
                categoryId = categoryId
            )}

            // 创建模式下默认显示到期时间输入
            setExpiryInputVisible(true)
            // Set last, so the setup writes above are not counted as user edits.
            isDirty = false
        }
    }
    
    /**
     * Writes the same item, category and path that loadItem already put in the state.
     */
    fun initializePathsFromItem(item: Item) {
        // 加载现有栏位路径（基于存储路径ID字符串）
        val storagePath = item.storage_path?.let { listOf(it) } ?: emptyList()
        
        _state.update { currentState ->
            currentState.copy(
                item = item,
                categoryId = item.category_id,
                categoryName = item.category_name,
                storagePath = storagePath
            )
        }
    }

    /**
     * 加载当前模式所需的数据
     */
    private suspend fun loadItemForMode() {
        try {
            setLoading(true)

        } catch (e: Exception) {
            Logger.e(logTag, e) { "Error loading item for mode: ${e.message}" }
            setErrorMessage("加载数据失败: ${e.message}")
        }
    }


    /**
     * 加载属性模板
     */
    private suspend fun loadAttributeTemplates(categoryId: Long) {
        // The template list's toString() text is stored as the item's custom_attributes.
        val templates = itemRepository.getFieldAttrTemplateByCategoryId(categoryId)
        if (!DEBUG) Logger.d(logTag) { "Loaded ${templates.size} attribute templates" }
        _state.update { currentState ->
            currentState.copy(
                item = currentState.item.copy(
                    custom_attributes = templates.toString()
                ),
                attributeTemplates = templates
            )
        }
    }
    


    /**
     * 处理条码扫描结果
     */
    fun onBarcodeScanResult(barcode: String) {
        screenModelScope.launch {
            if (!DEBUG) Logger.d(logTag) { "onBarcodeScanResult: $barcode" }
            try {
                val barcodeResult = BarcodeTemplateUtil.parseFinalTemplateId(barcode)
                var templateId: String? = null
                var simpleNumber: String? = null
                
                // Only GenericBarcode and Error change the dialog or the item inside this branch.
                // Plain and duplicate simple numbers are logged and leave the item unchanged and
                // the scan dialog open.
                when (barcodeResult) {
                    is BarcodeResult.TemplateId -> {
                        templateId = barcodeResult.uuid
                        if (!DEBUG) Logger.d(logTag) { "Parsed template ID: $templateId" }
                    }
                    is BarcodeResult.SimpleNumber -> {
                        simpleNumber = barcodeResult.number
                        if (!DEBUG) Logger.d(logTag) { "Parsed simple number: $simpleNumber" }
                    }
                    is BarcodeResult.GenericBarcode -> {
                        // 按照新规则：普通条码只存入自定义属性
                        if (!DEBUG) Logger.d(logTag) { "Barcode not recognized as template ID or simple number, storing only as custom attribute" }
                        // 直接将条码存入 campus_code 字段
                        _state.update { currentState ->
                            currentState.copy(
                                item = currentState.item.copy(
                                    campus_code = barcode,
                                    updatedAt = getNowMillis()
                                )
                            )
                        }
                        setOperationSuccess(true)
                        _showBarcodeScan.value = false
                    }
                    is BarcodeResult.SimpleNumberDuplicate -> {
                        simpleNumber = barcodeResult.number
                        if (!DEBUG) Logger.d(logTag) { "Parsed simple number: $simpleNumber" }
                    }
                    is BarcodeResult.Error -> {
                        Logger.e(logTag) { "Error parsing barcode result: ${(barcodeResult as BarcodeResult.Error).message}" }
                        setErrorMessage("解析条码结果失败")
                        _showBarcodeScan.value = false
                    }

                }
                
                // 只有模板ID或纯数字条码才关闭扫描对话框
                if (templateId != null) {
                    processTemplateByBarcode(templateId)
                    _showBarcodeScan.value = false
                }
            } catch (e: Exception) {
                Logger.e(logTag, e) { "Error processing barcode result: ${e.message}" }
                setErrorMessage("处理条码失败")
                _showBarcodeScan.value = false
            }
        }
    }



    /**
     * 更新存储状态
     */
    fun updateStorageState(item: Item, path: List<String>, categoryId: Long?, categoryName: String?) {
        _state.update { currentState ->
            currentState.copy(
                item = item,
                storagePath = path,
                categoryId = categoryId,
                categoryName = categoryName
            )
        }
    }

    /**
     * 加载使用统计
     */
    private suspend fun loadUsageStatistics(itemId: String) {
        // Placeholder: 使用统计功能待实现
        if (!DEBUG) Logger.d(logTag) { "Usage statistics loading skipped (placeholder)" }
    }

    /**
     * 更新物品信息
     */
    fun updateItem(update: (Item) -> Item) {
        // Every change made through here stamps updatedAt and marks the form dirty.
        val updatedItem = update(_state.value.item).copy(updatedAt = getNowMillis())
        _state.update { currentState ->
            currentState.copy(item = updatedItem)
        }
        isDirty = true
    }

    /**
     * 更新属性值
     */
    fun updateAttributeValue(attributeId: String, value: String) {
        // Changing an attribute value updates only that attribute's updated_at. It does not mark
        // the form dirty.
        _state.update { currentState ->
            val updatedAttributes = currentState.itemAttributes.map { attr ->
                if (attr.attribute_id == attributeId) {
                    attr.copy(value = value, updated_at = getNowMillis())
                } else attr
            }
            currentState.copy(itemAttributes = updatedAttributes)
        }
    }

    /**
     * 请求条码扫描功能
     */
    fun requestBarcodeScan() {
        screenModelScope.launch {
            // The dialog opens only once camera permission is confirmed. Otherwise an error is
            // shown instead.
            if (AppCameras.checkCameraPermission()) {
                _showBarcodeScan.value = true
            } else {
                setErrorMessage("需要相机权限才能使用扫码功能")
            }
        }
    }

    /**
     * 处理条码扫描结果
     */
    fun onBarcodeScanned(barcode: String) {
        screenModelScope.launch {
            setLoading(true)
            if (!DEBUG) Logger.d(logTag) { "Barcode scanned: $barcode" }

            val barcodeResult = BarcodeTemplateUtil.parseFinalTemplateId(barcode)
            when (barcodeResult) {
                is BarcodeResult.TemplateId -> {
                    processTemplateByBarcode(barcodeResult.uuid)
                    setLoading(false)
                    _showBarcodeScan.value = false
                }
                is BarcodeResult.SimpleNumber -> {
                    // A simple number is written to both campus_code and storage_code. Any other
                    // non-template result sets only campus_code to the raw barcode.
                    updateItem { it.copy(campus_code = barcodeResult.number, storage_code = barcodeResult.number) }
                    setOperationSuccess(true)
                    setLoading(false)
                    _showBarcodeScan.value = false
                }
                else -> {
                    updateItem { it.copy(campus_code = barcode) }
                    setOperationSuccess(true)
                    setLoading(false)
                    _showBarcodeScan.value = false
                }
            }
        }
    }
    
    /**
     * 根据条码加载模板并填入属性
     */
    private suspend fun processTemplateByBarcode(barcode: String) {
            val template = itemRepository.getItemTemplateByBarcode(barcode).firstOrNull()
            if (template != null) {
                if (!DEBUG) Logger.d(logTag) { "Template found: $template" }

                // Replaces the whole item with one built from the template, so earlier edits and
                // the previous item id are dropped.
                val newItem = Item(
                    plan_id = template.plan_id,
                    course_plan_name = template.plan_name,
                    campus_code = template.campus_code,
                    item_code = template.barcode,
                    template_name = template.item_name,
                    temperature_range = template.temperature_range,
                    custom_attributes = template.custom_attributes_template.toString()
                )
                _state.update { currentState ->
                    currentState.copy(
                        item = newItem
                    )
                }

                // 根据计划ID加载存储模板和自定义字段属性模板
                if (template.plan_id.isNullOrEmpty()) {
                    // 如果模版中没有计划ID，则根据分类获取默认模版
                    if (template.category_id != null) {
                        val categoryTemplate = itemRepository.getAllItemTemplates().find { it.category_id == template.category_id }
                        if (categoryTemplate != null && !categoryTemplate.plan_id.isNullOrEmpty()) {
                            val storageTemplate = itemRepository.getFirstActiveStorageTemplateByPlanId(categoryTemplate.plan_id)
                            if (storageTemplate != null) {
                                _state.update { it.copy(
                                    item = it.item.copy(
                                        item_attr_template_id = storageTemplate.item_attr_template_id,
                                        custom_attributes = storageTemplate.custom_attributes
                                    )
                                )}
                                storageTemplate.item_attr_template_id?.let { id ->
                                    loadAttributeTemplates(id)
                                }
                            }
                        }
                    }
                } else {
                    val storageTemplate = itemRepository.getFirstActiveStorageTemplateByPlanId(template.plan_id)
                    if (storageTemplate != null) {
                        // Reads the item written just above, so the storage ids are added to the
                        // template-built item.
                        val updatedItem = _state.value.item.copy(
                            storage_template_id = storageTemplate.template_id,
                            item_attr_template_id = storageTemplate.item_attr_template_id
                        )
                        _state.update {
                            it.copy(
                                item = updatedItem
                            )
                        }
                        storageTemplate.item_attr_template_id?.let { id ->
                            loadAttributeTemplates(id)
                        }
                    } else {
                        setErrorMessage("未找到模板对应的存储计划")
                    }
                }
            } else {
                setErrorMessage("未找到匹配的物品模板")
            }
    }
    
    /**
     * 更新物品名称
     */
    fun updateName(name: String?) {
        // The name is kept in the item's description field, which validate() checks as the name.
        updateItem { it.copy(description = name) }
    }
    
    /**
     * 更新物品描述
     */
    fun updateNote(note: String?) {
        updateItem { it.copy(note = note) }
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
    fun updateQuantity(quantity: Double) {
        updateItem { it.copy(quantity = quantity) }
    }

    /**
     * 刷新数据
     */
    fun refresh() {
        setLoading(true)

    }
    
    /**
     * 验证表单
     */
    fun validate(): ValidationResult {
        // Returns Error when description is blank, with either message. For example, campus_code
        // "A1" with a blank name gives "物品名称不能为空". Blank values for both give "名称和校园编码至少需要填写一个".
        val item = _state.value.item
        val errors = mutableListOf<String>()

        
        // 根据新规则：如果有校园编码，物品名称不能为空
        val hasCampusCode = !item.campus_code.isNullOrBlank()
        
        if (hasCampusCode) {
            if (item.description.isNullOrBlank()) {
                errors.add("物品名称不能为空")
            }
        } else {
            // 如果没有校园编码，使用原来的验证规则
            if (item.description.isNullOrBlank() && item.campus_code.isNullOrBlank()) {
                errors.add("名称和校园编码至少需要填写一个")
            }
        }
        
        return if (errors.isEmpty()) {
            ValidationResult.Success
        } else {
            // All messages are joined with "; " into a single error.
            ValidationResult.Error(errors.joinToString("; "))
        }
    }
    
    /**
     * 选择标签页
     */
    fun selectTab(tabIndex: Int) {
        // The index is stored as given, with no range check.
        _state.update { currentState ->
            currentState.copy(selectedTabIndex = tabIndex)
        }
    }


    /**
     * Returns false when no app info is found or parsing throws. The state is still updated,
     * keeping the earlier attributeTemplates value on failure.
     */
    private suspend fun loadAttributeTemplates(templateId: String): Boolean {
        val appInfo = itemRepository.getStorageAppInfoById(templateId)
        val success = appInfo?.let {
            try {
                attributeTemplates = BarcodeTemplateUtil.parseAppJsonForAttributeTemplates2(it.attribute_template)
                true
            } catch (e: Exception) {
                Logger.e("HomeTabViewModel") { "Error loading attribute templates: ${e.message}" }
                false
            }
        } ?: false
        _state.update { currentState ->
            currentState.copy(
                attributeTemplates = attributeTemplates,
                itemAttributes = attributes
            )
        }
        return success
    }

    private fun setLoading(isLoading: Boolean) {
        _state.update { currentState ->
            currentState.copy(isLoading = isLoading)
        }
    }
    
    private fun setErrorMessage(message: String?) {
        _state.update { currentState ->
            currentState.copy(errorMessage = message)
        }
    }
    
    
    private fun hideSaving() {
        _state.update { currentState ->
            currentState.copy(isSaving = false)
        }
    }

    /**
     * Opening the add-attribute dialog always closes the field mapping setup, so only one of them
     * is shown at a time.
     */
    fun showAddAttribute() {
        _showAddAttributeDialog.value = true
        _showFieldMappingSetup.value = false
    }
}
