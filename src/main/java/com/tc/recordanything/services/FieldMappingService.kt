/*
 * Builds lists of FieldMapping entries that show, field by field, how a source Item differs from
 * the current combined Item. Each entry carries an apply lambda that copies one value onto a
 * target Item. generateLocalItemFields compares the core fields and hands category, location and
 * storage method to the create*Field helpers, which turn ids into display names through
 * categoryRepository. buildAttributeFields does the same for custom attributes, and its applyAttr
 * lambda calls upsertAttribute on a mutable attribute list. mergeFieldMappings joins two such
 * lists by key, with the first list winning, and the lookup methods query itemRepository, turning
 * exceptions into empty lists.
 */
package com.tc.recordanything.services

import app.catalog.StatusCatalog
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.services.model.FieldMapping
import com.tc.recordanything.services.model.FieldValueType
import com.tc.recordanything.util.ItemStatusUtil
import com.tc.recordanything.util.log.LogUtil
import product.Item
import product.ItemAttribute

/**
 * 字段映射服务类
 * 负责物品查询、字段比较、结果合并等功能
 * 处理本地物品字段映射、分类、位置、存储方式等逻辑
 */
class FieldMappingService {
    
    /**
     * Read by getItemAttributes, findLocalItemsByBarcode and findLocalSimilarItems; the two
     * repositories are the only state this service holds.
     */
    val itemRepository = ItemRepository()
    /**
     * All three create*Field helpers resolve their ids to names through getCategoryName on this
     * repository, including location and storage-method ids.
     */
    val categoryRepository = CategoryRepository()
    /**
     * 字段：物品模板
     */
    fun applyItemTypeId(item: Item, targetItem: Item, includeSystemFields: Boolean): Item {
        // Every apply* method returns a new copy of targetItem with exactly one field taken from
        // the source and all others left as they were. includeSystemFields is accepted so the
        // method fits the apply lambda signature, but no apply* method reads it.
        return targetItem.copy(
            item_type_id = item.item_type_id
        )
    }
    /**
     * 字段：产品图片
     */
    fun applyProductImage(item: Item, targetItem: Item, includeSystemFields: Boolean): Item {
        return targetItem.copy(
            product_image = item.product_image
        )
    }
    /**
     * 字段：条形码
     */
    fun applyBarcode(item: Item, targetItem: Item, includeSystemFields: Boolean): Item {
        return targetItem.copy(
            barcode = item.barcode
        )
    }

    /**
     * 字段：物品名称
     */
    fun applyName(item: Item, targetItem: Item, includeSystemFields: Boolean): Item {
        return targetItem.copy(
            name = item.name
        )
    }

    /**
     * 字段：价格
     */
    fun applyPrice(item: Item, targetItem: Item, includeSystemFields: Boolean): Item {
        return targetItem.copy(
            price = item.price
        )
    }

    /**
     * 字段：可使用数量
     */
    fun applyUnitConversionRate(item: Item, targetItem: Item, includeSystemFields: Boolean): Item {
        return targetItem.copy(
            unit_conversion_rate = item.unit_conversion_rate
        )
    }

    /**
     * 字段：使用单位
     */
    fun applyUsageUnit(item: Item, targetItem: Item, includeSystemFields: Boolean): Item {

        return targetItem.copy(
            usage_unit = item.usage_unit
        )
    }

    /**
     * 字段：备注
     */
    fun applyDescription(item: Item, targetItem: Item, includeSystemFields: Boolean): Item {
        return targetItem.copy(
            description = item.description
        )
    }

    /**
     * 字段：分类
     */
    fun applyCategory(categoryId: String, targetItem: Item, includeSystemFields: Boolean): Item {
        // Takes a bare id rather than a source Item because createCategoryField captures
        // srcCategoryId in its lambda; the location and storage variants below work the same way.
        return targetItem.copy(
            category_id = categoryId
        )
    }

    /**
     * 字段：储放位置
     */
    fun applyLocation(locationId: String, targetItem: Item, includeSystemFields: Boolean): Item {
        return targetItem.copy(
            location_id = locationId
        )
    }

    /**
     * 字段：存储方式
     */
    fun applyStorageMethod(methodId: String, targetItem: Item, includeSystemFields: Boolean): Item {
        return targetItem.copy(
            storage_method_id = methodId
        )
    }

    /**
     * 返回原物品（不作改动）
     */
    fun keepItem(item: Item, includeSystemFields: Boolean): Item {
        // Attribute-only mappings use this as their apply, so applying them leaves the item
        // untouched and only applyAttr changes anything.
        return item
    }

    /**
     * 更新或添加属性到属性列表
     */
    fun upsertAttribute(
        attribute: ItemAttribute,
        attributes: MutableList<ItemAttribute>,
        includeSystemFields: Boolean
    ) {
        // Attributes are matched by attribute_template_id, so at most one entry changes, namely
        // the first with the same template.
        val index = attributes.indexOfFirst { it.attribute_template_id == attribute.attribute_template_id }
        if (index >= 0) {
            // Only value_ is replaced; the existing attribute_id and the other fields of the
            // stored attribute are kept.
            attributes[index] = attributes[index].copy(value_ = attribute.value_)
        } else {
            // A new entry gets a fresh id from ItemStatusUtil.newRandomId instead of keeping the
            // source attribute's id. The passed list is changed in place, so the caller sees the
            // result in its own list.
            attributes.add(attribute.copy(attribute_id = ItemStatusUtil.newRandomId()))
        }
    }


    
    /**
     * 生成本地物品的字段映射
     * @param localItem 本地物品
     * @param currentCombinedItem 当前已组合的物品信息
     * @return 字段映射列表
     */
    suspend fun generateLocalItemFields(
        localItem: Item,
        currentCombinedItem: Item?, 
        localItemDetails: List<ItemAttribute>
    ): List<FieldMapping> {
        // Mappings are appended in a fixed order: type, image, name, price, quantity, unit,
        // category, location, storage method, description, barcode. The returned list keeps that
        // order.
        val fields = mutableListOf<FieldMapping>()
        
        LogUtil.logger.debug("FieldMappingService", "开始生成本地物品字段映射，本地物品: ${localItem.name}")
        LogUtil.logger.debug("FieldMappingService", "开始生成本地物品字段映射，本地物品: $localItem")
        LogUtil.logger.debug("FieldMappingService", "开始生成本地物品字段映射，当前已组合的物品信息: $currentCombinedItem")
        
        // 物品类型不同时添加物品模板字段
        val isItemTypeSame = (currentCombinedItem != null && localItem.item_type_id == currentCombinedItem.item_type_id)
        // isItemTypeSame is false whenever currentCombinedItem is null, so the template mapping is
        // always offered when nothing is combined yet. This holds even if both type ids would
        // match.
        if(!isItemTypeSame){
            // With no combined item, the left name is looked up for type id 0L; the right name
            // comes from the source item's own type id.
            val leftItemCategory = StatusCatalog.getCategoryName(currentCombinedItem?.item_type_id ?: 0L)
            val rightItemCategory = StatusCatalog.getCategoryName(localItem.item_type_id)
                // 1) 物品模板 / 类型
                fields.add(
                    FieldMapping(
                        key = "item_type",
                        displayName = "物品模板",
                        desc = "来自记录[${localItem.name}]",
                        currentValue = leftItemCategory,
                        newValue = rightItemCategory,
                        apply = { target, includeSystemFields -> applyItemTypeId(localItem, target, includeSystemFields) },
                        valueType = FieldValueType.TEXT
                    )
                )
            // Logged only for the type branch, after the mapping has been added.
            LogUtil.logger.debug("FieldMappingService", "添加物品类型字段: $leftItemCategory -> $rightItemCategory")
        }
        // 仅当记录侧存在有效内容时才作为映射候选
        if (!localItem.product_image.isNullOrBlank() 
        && localItem.product_image != currentCombinedItem?.product_image) {
            // Reached only when the source image is non-blank and differs from the current one. A
            // null combined item shows "未设置" as the current value.
            LogUtil.logger.debug("FieldMappingService", "物品图片字段映射：${localItem.product_image}")
            fields.add(
                FieldMapping(
                    key = "product_image",
                    displayName = "物品图片",
                    desc = "来自记录[${localItem.name}]",
                    currentValue = currentCombinedItem?.product_image ?: "未设置",
                    newValue = localItem.product_image,
                    apply = { target, includeSystemFields -> applyProductImage(localItem, target, includeSystemFields) },
                    valueType = FieldValueType.IMAGE
                )
            )
        }
        // 3) 物品名称
        if (!localItem.name.isNullOrBlank()
        && localItem.name != currentCombinedItem?.name) {
            // Uses the default valueType of FieldMapping, since no valueType is passed here.
            fields.add(
                FieldMapping(
                    key = "name",
                    displayName = "物品名称",
                    desc = "来自记录[${localItem.name}]",
                    currentValue = currentCombinedItem?.name ?: "未设置",
                    newValue = localItem.name,
                    apply = { target, includeSystemFields -> applyName(localItem, target, includeSystemFields) }
                )
            )
        }
        
        // 4) 价格
        if (localItem.price != null && localItem.price!! > 0 && localItem.price != currentCombinedItem?.price) {
            // The price must be non-null and above zero, so a source price of 0.0 or a negative
            // price never yields a mapping. For example, local 12.5 against a missing current
            // price gives current "0.0" and new "12.5".
            fields.add(
                FieldMapping(
                    key = "price",
                    displayName = "价格",
                    desc = "来自记录[${localItem.name}]",
                    currentValue = if (currentCombinedItem?.price != null) currentCombinedItem.price.toString() else "0.0",
                    newValue = localItem.price.toString(),
                    apply = { target, includeSystemFields -> applyPrice(localItem, target, includeSystemFields) },
                    valueType = FieldValueType.CURRENCY
                )
            )
        }
        
        // 5) 可使用数量
        if (localItem.unit_conversion_rate != null && localItem.unit_conversion_rate!! > 0
            && localItem.unit_conversion_rate != currentCombinedItem?.unit_conversion_rate) {
            // Same rule as price: a null or non-positive unit_conversion_rate is skipped. A
            // missing current value is shown as "1". The mapping is stored under key "quantity".
            fields.add(
                FieldMapping(
                    key = "quantity",
                    displayName = "可使用数量",
                    desc = "来自记录[${localItem.name}]",
                    currentValue = if (currentCombinedItem?.unit_conversion_rate != null) currentCombinedItem.unit_conversion_rate.toString() else "1",
                    newValue = localItem.unit_conversion_rate.toString(),
                    apply = { target, includeSystemFields -> applyUnitConversionRate(localItem, target, includeSystemFields) },
                    valueType = FieldValueType.NUMBER
                )
            )
        }
        
        // 6) 使用单位
        if (!localItem.usage_unit.isNullOrBlank()
            && localItem.usage_unit != currentCombinedItem?.usage_unit) {
            // Blank source units are ignored; a missing current unit is shown as "未设置".
            fields.add(
                FieldMapping(
                    key = "quantity_unit",
                    displayName = "使用单位",
                    desc = "来自记录[${localItem.name}]",
                    currentValue = currentCombinedItem?.usage_unit ?: "未设置",
                    newValue = localItem.usage_unit,
                    apply = { target, includeSystemFields -> applyUsageUnit(localItem, target, includeSystemFields) },
                    valueType = FieldValueType.UNIT
                )
            )
        }
        
        // 7) 分类（若有）
        localItem.category_id?.let { catId ->
            if (catId.isNotBlank() && localItem.category_id != currentCombinedItem?.category_id) {
                // The ids are compared first and names are resolved only afterwards.
                // createCategoryField returns null when the source name cannot be resolved or the
                // lookup throws, and then nothing is added.
                val mapping = createCategoryField(localItem.name, catId, currentCombinedItem?.category_id)
                mapping?.let { fields.add(it) }
            }
        }
        
        // 8) 储放位置（若有）
        localItem.location_id?.let { locId ->
            if (locId.isNotBlank() && localItem.location_id != currentCombinedItem?.location_id) {
                // Same pattern as category: the ids are compared, then createLocationField may
                // return null, in which case no location mapping is added.
                val mapping = createLocationField(localItem.name, locId, currentCombinedItem?.location_id)
                mapping?.let { fields.add(it) }
            }
        }
        
        // 9) 存储方式（若有）
        localItem.storage_method_id?.let { methodId ->
            if (methodId.isNotBlank() && localItem.storage_method_id != currentCombinedItem?.storage_method_id) {
                // Same pattern again; a null result from createStorageField leaves the list
                // without a storage-method entry.
                val mapping = createStorageField(localItem.name, methodId, currentCombinedItem?.storage_method_id)
                mapping?.let { fields.add(it) }
            }
        }
        // 10) 备注描述
        if (!localItem.description.isNullOrBlank() && localItem.description != currentCombinedItem?.description) {
            // Blank descriptions are skipped, so a combined description is never replaced by an
            // empty one through this path.
            fields.add(
                FieldMapping(
                    key = "description",
                    displayName = "物品备注",
                    desc = "来自记录[${localItem.name}]",
                    currentValue = currentCombinedItem?.description ?: "未设置",
                    newValue = localItem.description,
                    apply = { target, includeSystemFields -> applyDescription(localItem, target, includeSystemFields) },
                    valueType = FieldValueType.TEXT
                )
            )
        }

        // 11) 条码（仅在有效且变化时展示）
        if (!localItem.barcode.isNullOrBlank() && localItem.barcode != currentCombinedItem?.barcode) {
            // The barcode comes last and, like the other text fields, needs a non-blank source
            // value that differs from the current one.
            fields.add(
                FieldMapping(
                    key = "barcode",
                    displayName = "条形码",
                    desc = "来自记录[${localItem.name}]",
                    currentValue = currentCombinedItem?.barcode ?: "未设置",
                    newValue = localItem.barcode,
                    apply = { target, includeSystemFields -> applyBarcode(localItem, target, includeSystemFields) },
                    valueType = FieldValueType.TEXT
                )
            )
        }
        
        LogUtil.logger.debug("FieldMappingService", "生成本地物品字段映射完成，共 ${fields.size} 个字段")
        // The list may be empty when the source adds nothing new, for example when every source
        // field is blank or equal to the combined one.
        return fields
    }

    /**
     * 获取物品的属性
     * @param itemId 物品ID
     * @return 属性列表
     */
    suspend fun getItemAttributes(itemId: String): List<ItemAttribute> {
        // A missing item (null) and any exception both give an empty list, so callers cannot tell
        // a failure apart from "no attributes".
        return try {
            val itemWithDetails = itemRepository.getItemWithDetails(itemId)
            itemWithDetails?.attributes ?: emptyList()
        } catch (e: Exception) {
            // The error is logged with its throwable before the method falls back to the empty
            // list.
            LogUtil.logger.errorWithThrowable("FieldMappingService", "获取物品属性失败: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 合并两个字段映射列表，按 key 去重；主来源优先
     */
    fun mergeFieldMappings(
        primaryFields: List<FieldMapping>,
        secondaryFields: List<FieldMapping>
    ): List<FieldMapping> {
        LogUtil.logger.debug("FieldMappingService", "开始合并字段映射: 主${primaryFields.size}个, 次${secondaryFields.size}个")
        
        // mutableMapOf keeps insertion order, so the output lists the primary keys in their
        // original order, followed by any secondary-only keys.
        val result = mutableMapOf<String, FieldMapping>()
        
        // 优先使用主来源；同一 key 不覆盖，只记录日志
        primaryFields.forEach { 
            // Within the primary list a repeated key keeps its first occurrence. For example,
            // primary [name, price, name] stores the first name.
            if (!result.containsKey(it.key)) {
                result[it.key] = it
                LogUtil.logger.debug("FieldMappingService", "添加主字段: ${it.key} - ${it.displayName}")
            } else {
                LogUtil.logger.debug("FieldMappingService", "主字段去重(保留首次): ${it.key}")
            }
        }
        secondaryFields.forEach { 
            // A secondary entry fills only the keys the primary list lacks. For example, primary
            // [name, price] and secondary [price, barcode] give [name, price(primary), barcode].
            if (!result.containsKey(it.key)) {
                result[it.key] = it
                LogUtil.logger.debug("FieldMappingService", "补全次字段: ${it.key} - ${it.displayName}")
            } else {
                LogUtil.logger.debug("FieldMappingService", "跳过次字段(主字段已存在): ${it.key}")
            }
        }
        
        // The map values are copied into a list in insertion order; the map's keys are not part of
        // the result.
        val finalResult = result.values.toList()
        LogUtil.logger.debug("FieldMappingService", "字段映射合并完成: 共 ${finalResult.size} 个字段")
        return finalResult
    }

    /**
     * 检查值是否相等（支持基本类型比较）
     */
    fun isValueUnchanged(currentValue: String, newValue: String): Boolean {
        // 清理空值
        val cleanCurrent = if (currentValue.isBlank() || currentValue == "null") "未设置" else currentValue.trim()
        // Blank strings and the literal text "null" both become "未设置" on either side, and all
        // other values are trimmed before comparison.
        val cleanNew = if (newValue.isBlank() || newValue == "null") "未设置" else newValue.trim()
        
        // 如果都是未设置，则相等
        if (cleanCurrent == "未设置" && cleanNew == "未设置") {
            // For example, "" against "null" counts as unchanged, because both normalise to "未设置".
            return true
        }
        
        // 尝试数值比较
        try {
            val currentNum = cleanCurrent.toDoubleOrNull()
            val newNum = cleanNew.toDoubleOrNull()
            // The numeric comparison applies only when both sides parse. For example, "1.50" and "
            // 1.5" are both 1.5 and count as unchanged, while "1" against "one" falls through to
            // the string check.
            if (currentNum != null && newNum != null) {
                val isTheSame = currentNum == newNum
                LogUtil.logger.debug("FieldMappingService", "数值比较: $currentValue 和 $newValue 相等: $isTheSame")
                return isTheSame
            }
        } catch (e: NumberFormatException) {
            // 不是数字，继续字符串比较
        }
        
        // 字符串比较
        val isTheSame = cleanCurrent == cleanNew
        // The string check is exact and case-sensitive on the trimmed text, so "Box" and "box"
        // count as changed.
        LogUtil.logger.debug("FieldMappingService", "比较值: $currentValue 和 $newValue 相等: $isTheSame")
        return isTheSame
    }

    /**
     * 创建分类字段
     * @param itemName 来源物品名称
     * @param srcCategoryId 来源分类ID
     * @param currentCategoryId 当前已组合物品的分类ID
     * @return 字段映射
     */
    suspend fun createCategoryField(itemName: String?, srcCategoryId: String, currentCategoryId: String?): FieldMapping? {
        // The left name belongs to the source id and the right name to the current id;
        // currentValue and newValue below use them crosswise.
        return try {
            // 获取新分类名称（来自新数据）
            val leftCategoryName = categoryRepository.getCategoryName(srcCategoryId) ?: "未设置"
            
            // 获取当前已组合物品的分类名称（来自旧数据）
            val rightCategoryName = if (currentCategoryId != null) {
                // A current id that does not resolve is shown as "未设置" instead of dropping the
                // mapping.
                categoryRepository.getCategoryName(currentCategoryId) ?: "未设置"
            } else {
                "未设置"
            }

            // 如果新分类名称为未设置，不显示该字段
            if (leftCategoryName == "未设置") {
                // The field is hidden only when the source id does not resolve, or resolves to the
                // literal text "未设置".
                return null
            }

            // The user sees names, but the apply lambda writes srcCategoryId itself onto the
            // target's category_id.
            FieldMapping(
                key = "category",
                displayName = "物品分类",
                desc = "来自记录[${itemName}]",
                currentValue = rightCategoryName,
                newValue = leftCategoryName,
                apply = { target, includeSystemFields -> applyCategory(srcCategoryId, target, includeSystemFields) },
                valueType = FieldValueType.TEXT,
            )
        } catch (e: Exception) {
            // Any failure during the lookups is logged and yields null, which
            // generateLocalItemFields treats as "no category mapping".
            LogUtil.logger.errorWithThrowable("FieldMappingService", "创建分类字段失败: ${e.message}", e)
            null
        }
    }

    /**
     * 创建位置字段
     * @param itemName 来源物品名称
     * @param srcLocationId 来源位置ID
     * @param currentLocationId 当前已组合物品的位置ID
     * @return 字段映射
     */
    suspend fun createLocationField(itemName: String?, srcLocationId: String, currentLocationId: String?): FieldMapping? {
        // Same flow as createCategoryField: the source name decides whether a mapping exists, and
        // the current name is for display only.
        return try {
            // 获取新位置名称（来自新数据）
            val leftLocationName = categoryRepository.getCategoryName(srcLocationId) ?: "未设置"
            
            // 获取当前已组合物品的位置名称（来自旧数据）
            val rightLocationName = if (currentLocationId != null) {
                categoryRepository.getCategoryName(currentLocationId) ?: "未设置"
            } else {
                "未设置"
            }

            // 如果新位置名称为未设置，不显示该字段
            if (leftLocationName == "未设置") {
                // Returning null here means generateLocalItemFields adds no location entry.
                return null
            }

            // apply writes srcLocationId onto location_id, not the displayed name.
            FieldMapping(
                key = "location",
                displayName = "存放位置",
                desc = "来自记录[${itemName}]",
                currentValue = rightLocationName,
                newValue = leftLocationName,
                apply = { target, includeSystemFields -> applyLocation(srcLocationId, target, includeSystemFields) },
                valueType = FieldValueType.TEXT,
            )
        } catch (e: Exception) {
            // Failures are logged and turned into null, just as for categories.
            LogUtil.logger.errorWithThrowable("FieldMappingService", "创建位置字段失败: ${e.message}", e)
            null
        }
    }

    /**
     * 创建存储方式字段
     * @param itemName 来源物品名称
     * @param srcMethodId 来源存储方式ID
     * @param currentMethodId 当前已组合物品的存储方式ID
     * @return 字段映射
     */
    suspend fun createStorageField(itemName: String?, srcMethodId: String, currentMethodId: String?): FieldMapping? {
        // Same flow as the category and location helpers, and it resolves names through the same
        // getCategoryName lookup.
        return try {
            // 获取新存储方式名称（来自新数据）
            val leftMethodName = categoryRepository.getCategoryName(srcMethodId) ?: "未设置"
            
            // 获取当前已组合物品的存储方式名称（来自旧数据）
            val rightMethodName = if (currentMethodId != null) {
                categoryRepository.getCategoryName(currentMethodId) ?: "未设置"
            } else {
                "未设置"
            }

            // 如果新存储方式名称为未设置，不显示该字段
            if (leftMethodName == "未设置") {
                // An unresolved source method id hides the mapping.
                return null
            }

            // apply writes srcMethodId onto storage_method_id.
            FieldMapping(
                key = "storage_method",
                displayName = "存储方式",
                desc = "来自记录[${itemName}]",
                currentValue = rightMethodName,
                newValue = leftMethodName,
                apply = { target, includeSystemFields -> applyStorageMethod(srcMethodId, target, includeSystemFields) },
                valueType = FieldValueType.TEXT,
            )
        } catch (e: Exception) {
            // Failures are logged and turned into null, so the caller skips this field.
            LogUtil.logger.errorWithThrowable("FieldMappingService", "创建存储方式字段失败: ${e.message}", e)
            null
        }
    }

    /**
     * 根据条形码从本地数据库查找相同物品
     * @param barcode 物品条形码
     * @return 找到的本地物品列表
     */
    suspend fun findLocalItemsByBarcode(barcode: String): List<Item> {
        return try {
            // Whatever the repository returns is passed through unchanged, and an exception
            // becomes an empty list after being logged.
            itemRepository.getItemsByBarcode(barcode)
        } catch (e: Exception) {
            LogUtil.logger.errorWithThrowable("FieldMappingService", "根据条形码查找本地物品失败: ${e.message}", e)
            emptyList()
        }
    }
    
    /**
     * 从本地数据库查找相同物品
     * 仅根据名称匹配
     * @param itemName 物品名称
     * @return 找到的本地同名物品列表
     */
    suspend fun findLocalSimilarItems(itemName: String?): List<Item> {
        // A null or blank name returns an empty list without querying the repository.
        val results = mutableListOf<Item>()
        
        itemName?.takeIf { it.isNotBlank() }?.let { name ->
            LogUtil.logger.debug("FieldMappingService", "通过名称查找本地物品: $name")
            // Only names that pass the check reach getItemsByName.
            results.addAll(itemRepository.getItemsByName(name))
        }
        
        // 去重（按 ID），并按 updated_at 倒序排序（最新的在前）
        val distinctResults = results.distinctBy { it.item_id }
        // distinctBy keeps the first item for each item_id, and sortedWith then puts the most
        // recently updated first. The sort is stable, so ties keep the repository order.
        return distinctResults.sortedWith(UpdatedAtDescComparator())
    }

    /**
     * 构建自定义属性字段列表
     */
    fun buildAttributeFields(
        referenceAttributes: List<ItemAttribute>,
        currentAttributes: List<ItemAttribute>
    ): List<FieldMapping> {
        // Each reference attribute yields at most one mapping, and a failure on one attribute does
        // not stop the rest.
        val fields = mutableListOf<FieldMapping>()
        referenceAttributes.forEach { attr ->
            try {
                // The current value comes from the first current attribute with the same template
                // id; if none matches, the current value is shown as "未设置".
                val current = currentAttributes.firstOrNull { 
                    it.attribute_template_id == attr.attribute_template_id 
                }
                // The key "ATTR_" plus the template id keeps attribute mappings distinct from the
                // core field keys when lists are merged. apply leaves the item unchanged, so only
                // applyAttr has an effect.
                val fieldMapping = FieldMapping(
                    key = "ATTR_${attr.attribute_template_id}",
                    displayName = attr.template_name ?: "未设置",
                    currentValue = current?.value_ ?: "未设置",
                    newValue = attr.value_,
                    apply = { target, includeSystemFields -> keepItem(target, includeSystemFields) },
                    applyAttr = { attrs, includeSystemFields -> upsertAttribute(attr, attrs, includeSystemFields) },
                    valueType = FieldValueType.ATTRIBUTE
                )
                
                // 检查新旧值是否相同，相同则不显示
                if (!isValueUnchanged(fieldMapping.currentValue, fieldMapping.newValue)) {
                    // Only changed values are kept. For example, current "2" against new "2.0" is
                    // skipped, and so is a new blank value when no current attribute exists.
                    fields.add(fieldMapping)
                    LogUtil.logger.debug("FieldMappingService", "添加属性字段: ${fieldMapping.displayName}")
                } else {
                    LogUtil.logger.debug("FieldMappingService", "跳过属性字段 ${fieldMapping.displayName}: 新旧值相同")
                }
            } catch (e: Exception) {
                // The failing attribute is logged and left out; the loop carries on with the next
                // one.
                LogUtil.logger.errorWithThrowable("FieldMappingService", "创建属性字段失败: ${e.message}", e)
            }
        }
        LogUtil.logger.debug("FieldMappingService", "生成 ${fields.size} 个自定义属性字段")
        return fields
    }

    companion object
}
