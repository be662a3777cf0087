/*
 * Runs SQL against the Item table through a SqlDriver. Each write method executes one statement,
 * binding arguments by zero-based position, and then calls notifyQueries with the same identifier
 * so that observers listening on "Item" learn of the change. Read methods return Query objects
 * that run their SQL only when executed. Queries without arguments come from the library's Query
 * factory; queries with arguments are inner Query subclasses that bind their values on each
 * execution and register listeners on the tables they read. Each read has a generic overload that
 * feeds a mapper column by column from the cursor, and a plain overload that builds a row class.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * 物品查询管理类，提供对物品数据的增删改查操作
 *
 * 此类包含与 Item 表交互的 SQL 查询方法，支持插入、更新、删除、查询和条件筛选等操作。
 * 同时提供即期品提醒、低库存提醒等业务相关的查询功能。
 */
public class ItemQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * 插入或替换一个新的物品记录
   *
   * @param item_id 物品的唯一标识符
   * @param name 物品名称
   * @param barcode 条形码
   * @param batch_number 批次号
   * @param item_type_id 物品类型 ID
   * @param category_id 分类 ID
   * @param location_id 存放位置 ID
   * @param storage_method_id 存储方式 ID
   * @param purchase_date 购买日期
   * @param expiration_date 过期日期
   * @param open_date 开封日期
   * @param shelf_life_hours 货架期（小时）
   * @param production_date 生产日期
   * @param product_image 商品图片路径
   * @param location_photo_path 位置照片路径
   * @param quantity 数量
   * @param quantity_unit 数量单位
   * @param min_quantity_threshold 最低库存阈值
   * @param usage_unit 使用单位
   * @param quantity_used 已使用量
   * @param unit_conversion_rate 单位换算比率
   * @param use_record_type 使用记录类型
   * @param price 价格
   * @param price_type 价格类型
   * @param currency 货币单位
   * @param status 物品状态
   * @param description 描述信息
   * @param is_template 是否为模板
   * @param parent_item_id 父物品 ID
   * @param sync_id 同步 ID
   * @param last_synced_at 最后同步时间
   * @param created_at 创建时间
   * @param updated_at 更新时间
   * @param archived 是否归档
   * @param archived_at 归档时间
   */
  public fun insertItem(
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ): QueryResult<Long> {
    // The driver receives identifier 1_478_585_560 for this statement, and notifyQueries below
    // must use the same number. The 35 after the SQL is the parameter count and must equal the
    // number of placeholders. INSERT OR REPLACE means that when the new row breaks a uniqueness
    // constraint on Item, SQLite deletes the clashing row and inserts this one. Columns not listed
    // here, such as id and reminder_disabled, then get the table's defaults instead of the old
    // row's values.
    val result = driver.execute(1_478_585_560, """
        |INSERT OR REPLACE INTO Item (
        |    item_id,
        |    name,
        |    barcode,
        |    batch_number,
        |    item_type_id,
        |    category_id,
        |    location_id,
        |    storage_method_id,
        |    purchase_date,
        |    expiration_date,
        |    open_date,
        |    shelf_life_hours,
        |    production_date,
        |    product_image,
        |    location_photo_path,
        |    quantity,
        |    quantity_unit,
        |    min_quantity_threshold,
        |    usage_unit,
        |    quantity_used,
        |    unit_conversion_rate,
        |    use_record_type,
        |    price,
        |    price_type,
        |    currency,
        |    status,
        |    description,
        |    is_template,
        |    parent_item_id,
        |    sync_id,
        |    last_synced_at,
        |    created_at,
        |    updated_at,
        |    archived,
        |    archived_at
        |) VALUES (
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?,
        |    ?
        |)
        """.trimMargin(), 35) {
          // Indices start at 0 and follow the column list above, not the Kotlin parameter order.
          // Adding a column to the SQL means shifting every later index and raising the count of
          // 35.
          bindString(0, item_id)
          bindString(1, name)
          bindString(2, barcode)
          bindString(3, batch_number)
          // item_type_id is a non-null Long, so every inserted row has a type.
          // updateUseRecordTypeByItemTypes, getItemsByTypeId, getAllItemsByTypeId and
          // getItemCountByTypeId all key on this column.
          bindLong(4, item_type_id)
          bindString(5, category_id)
          bindString(6, location_id)
          bindString(7, storage_method_id)
          // A null purchase_date, and the same for the other nullable Long dates, binds as SQL
          // NULL rather than 0. That is why the read mappers call getLong without !! for these
          // columns.
          bindLong(8, purchase_date)
          bindLong(9, expiration_date)
          bindLong(10, open_date)
          // shelf_life_hours, min_quantity_threshold, quantity_used, unit_conversion_rate and
          // price go through bindDouble. This matches the getDouble calls the mappers make for the
          // same columns.
          bindDouble(11, shelf_life_hours)
          bindLong(12, production_date)
          bindString(13, product_image)
          bindString(14, location_photo_path)
          // quantity is a non-null Long, but min_quantity_threshold at index 17 is a nullable
          // Double. getLowStockItems compares the two directly in SQL, so a row inserted with a
          // null threshold is never reported as low stock.
          bindLong(15, quantity)
          bindString(16, quantity_unit)
          bindDouble(17, min_quantity_threshold)
          bindString(18, usage_unit)
          bindDouble(19, quantity_used)
          bindDouble(20, unit_conversion_rate)
          bindLong(21, use_record_type)
          bindDouble(22, price)
          bindLong(23, price_type)
          bindString(24, currency)
          bindLong(25, status)
          bindString(26, description)
          bindLong(27, is_template)
          bindString(28, parent_item_id)
          bindString(29, sync_id)
          bindLong(30, last_synced_at)
          // created_at is written only by this insert; updateItem has no created_at in its SET
          // list. An edited row therefore keeps this value until insertItem writes the row again.
          bindLong(31, created_at)
          bindLong(32, updated_at)
          // archived is passed explicitly, so a row can be created already archived. The listing
          // queries that test archived = 0 would then never show it.
          bindLong(33, archived)
          // archived_at is bound last, at index 34, which fills the 35th placeholder and completes
          // the count given to execute.
          bindLong(34, archived_at)
        }
    // This runs after the statement has executed. Every Query whose listener is registered on
    // "Item" is told the table changed, so observers re-run and see the new row. Without this
    // call, observed queries would keep showing the old data.
    notifyQueries(1_478_585_560) { emit ->
      emit("Item")
    }
    // The QueryResult holds the row count the driver reports for the statement.
    return result
  }

  /**
   * 设置物品的归档状态
   *
   * @param archived 归档标志位（1 表示归档，0 表示未归档）
   * @param archivedAt 归档时间
   * @param updatedAt 更新时间
   * @param itemId 物品 ID
   */
  public fun setArchiveStatus(
    archived: Long,
    archivedAt: Long?,
    updatedAt: Long,
    itemId: String,
  ): QueryResult<Long> {
    // Only archived, archived_at and updated_at change. The caller supplies all three, so passing
    // null for archivedAt stores NULL, for example when archived goes back to 0. Rows are matched
    // on item_id; a result of 0 rows means no item has that ID, and nothing else happens.
    val result = driver.execute(-490_199_938, """UPDATE Item SET archived = ?, archived_at = ?, updated_at = ? WHERE item_id = ?""", 4) {
          bindLong(0, archived)
          bindLong(1, archivedAt)
          bindLong(2, updatedAt)
          bindString(3, itemId)
        }
    // Uses the same identifier as the UPDATE above. getAllItemsByNotArchived,
    // getItemsByCategoryId, getItemsByLocationId, getItemsByTypeId, getItemsExpiringSoon and
    // getLowStockItems all filter on archived = 0. This notification is what makes observers of
    // those queries drop or restore the item.
    notifyQueries(-490_199_938) { emit ->
      emit("Item")
    }
    return result
  }

  /**
   * 删除指定 ID 的物品
   *
   * @param itemId 要删除的物品 ID
   */
  public fun deleteItem(itemId: String): QueryResult<Long> {
    // Removes the row outright. setArchiveStatus, by contrast, keeps the row and only hides it
    // from the queries that filter on archived = 0. An unknown ID is not an error; the result
    // simply reports 0 rows.
    val result = driver.execute(-2_017_958_198, """DELETE FROM Item WHERE item_id = ?""", 1) {
          bindString(0, itemId)
        }
    // The notification is sent whether or not a row was deleted. Observers of "Item" may therefore
    // re-run even when the data did not change.
    notifyQueries(-2_017_958_198) { emit ->
      emit("Item")
    }
    return result
  }

  /**
   * 更新指定 ID 的物品信息
   *
   * @param name 新名称
   * @param barcode 新条形码
   * @param batch_number 新批次号
   * @param item_type_id 新物品类型 ID
   * @param category_id 新分类 ID
   * @param location_id 新存放位置 ID
   * @param storage_method_id 新存储方式 ID
   * @param purchase_date 新购买日期
   * @param production_date 新生产日期
   * @param shelf_life_hours 新货架期（小时）
   * @param expiration_date 新过期日期
   * @param open_date 新开封日期
   * @param product_image 新商品图片路径
   * @param location_photo_path 新位置照片路径
   * @param quantity 新数量
   * @param quantity_unit 新数量单位
   * @param usage_unit 新使用单位
   * @param quantity_used 新已使用量
   * @param unit_conversion_rate 新单位换算比率
   * @param use_record_type 新使用记录类型
   * @param min_quantity_threshold 新最低库存阈值
   * @param price 新价格
   * @param price_type 新价格类型
   * @param currency 新货币单位
   * @param status 新物品状态
   * @param description 新描述信息
   * @param is_template 是否为模板
   * @param parent_item_id 新父物品 ID
   * @param sync_id 新同步 ID
   * @param last_synced_at 新最后同步时间
   * @param updated_at 新更新时间
   * @param archived 新归档状态
   * @param archived_at 新归档时间
   * @param item_id 要更新的物品 ID
   */
  public fun updateItem(
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    production_date: Long?,
    shelf_life_hours: Double?,
    expiration_date: Long?,
    open_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    min_quantity_threshold: Double?,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    item_id: String,
  ): QueryResult<Long> {
    // Rewrites every column in the SET list for the row whose item_id matches. id, created_at and
    // reminder_disabled are not in that list, so they keep their stored values. Every listed
    // column is replaced, so passing null for a nullable field stores NULL. To change one field, a
    // caller must pass every other field with its current value. The 34 is the placeholder count:
    // 33 SET values plus the WHERE key.
    val result = driver.execute(216_488_680, """
        |UPDATE Item
        |SET name = ?,
        |    barcode = ?,
        |    batch_number = ?,
        |    item_type_id = ?,
        |    category_id = ?,
        |    location_id = ?,
        |    storage_method_id = ?,
        |    purchase_date = ?,
        |    production_date = ?,
        |    shelf_life_hours = ?,
        |    expiration_date = ?,
        |    open_date = ?,
        |    product_image = ?,
        |    location_photo_path = ?,
        |    quantity = ?,
        |    quantity_unit = ?,
        |    usage_unit = ?,
        |    quantity_used = ?,
        |    unit_conversion_rate = ?,
        |    use_record_type = ?,
        |    min_quantity_threshold = ?,
        |    price = ?,
        |    price_type = ?,
        |    currency = ?,
        |    status = ?,
        |    description = ?,
        |    is_template = ?,
        |    parent_item_id = ?,
        |    sync_id = ?,
        |    last_synced_at = ?,
        |    updated_at = ?,
        |    archived = ?,
        |    archived_at = ?
        |WHERE item_id = ?
        """.trimMargin(), 34) {
          // Indices follow this SET clause, whose order differs from insertItem. Here
          // production_date is index 8 and shelf_life_hours is index 9, while insertItem puts them
          // at 12 and 11. usage_unit also comes before min_quantity_threshold, so binding blocks
          // cannot be copied between the two methods.
          bindString(0, name)
          bindString(1, barcode)
          bindString(2, batch_number)
          bindLong(3, item_type_id)
          bindString(4, category_id)
          bindString(5, location_id)
          bindString(6, storage_method_id)
          bindLong(7, purchase_date)
          bindLong(8, production_date)
          bindDouble(9, shelf_life_hours)
          bindLong(10, expiration_date)
          bindLong(11, open_date)
          bindString(12, product_image)
          bindString(13, location_photo_path)
          bindLong(14, quantity)
          bindString(15, quantity_unit)
          bindString(16, usage_unit)
          bindDouble(17, quantity_used)
          bindDouble(18, unit_conversion_rate)
          bindLong(19, use_record_type)
          bindDouble(20, min_quantity_threshold)
          bindDouble(21, price)
          bindLong(22, price_type)
          bindString(23, currency)
          bindLong(24, status)
          bindString(25, description)
          bindLong(26, is_template)
          bindString(27, parent_item_id)
          bindString(28, sync_id)
          bindLong(29, last_synced_at)
          bindLong(30, updated_at)
          bindLong(31, archived)
          bindLong(32, archived_at)
          // item_id is bound last, at index 33, because its placeholder sits in the WHERE clause
          // after all the SET values. When no row has this ID, the result is 0 and no row is
          // created.
          bindString(33, item_id)
        }
    // Emits "Item". getItemWithDetailsById's listener covers both Item and ItemCategory, so it is
    // notified here as well.
    notifyQueries(216_488_680) { emit ->
      emit("Item")
    }
    // Returns the driver's row count. Callers can compare it with 0 to detect an unknown item_id.
    return result
  }

  /**
   * 更新指定物品的状态信息
   *
   * @param status 新的物品状态
   * @param updated_at 新的更新时间
   * @param item_id 要更新的物品 ID
   */
  public fun updateItemStatus(
    status: Long,
    updated_at: Long,
    item_id: String,
  ): QueryResult<Long> {
    // Changes only status and updated_at; quantities, dates and the archive flag stay as stored.
    // Like the other UPDATEs in this class, it has no archived condition, so archived items can
    // change status too.
    val result = driver.execute(-111_916_806, """
        |UPDATE Item
        |SET status = ?,
        |    updated_at = ?
        |WHERE item_id = ?
        """.trimMargin(), 3) {
          bindLong(0, status)
          bindLong(1, updated_at)
          bindString(2, item_id)
        }
    notifyQueries(-111_916_806) { emit ->
      emit("Item")
    }
    return result
  }

  /**
   * 根据分类 ID 获取未归档的物品列表
   *
   * @param categoryId 物品分类 Id
   */
  public fun <T : Any> getItemsByCategoryId(categoryId: String?, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = GetItemsByCategoryIdQuery(categoryId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Passes the Item constructor as the mapper, so its parameters must keep the cursor's column
   * order, from id through reminder_disabled. The generic overload reads columns 0 to 36 and
   * applies !! to those typed non-null. A NULL in one of those columns, such as name or quantity,
   * throws a NullPointerException during mapping instead of producing a row.
   */
  public fun getItemsByCategoryId(categoryId: String?): Query<Item> = getItemsByCategoryId(categoryId, ::Item)

  /**
   * 根据存放位置 ID 获取未归档的物品列表
   *
   * @param locationId 物品存放位置分类 ID
   */
  public fun <T : Any> getItemsByLocationId(locationId: String?, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = GetItemsByLocationIdQuery(locationId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Uses the same mapping as getItemsByCategoryId. The filter lives in GetItemsByLocationIdQuery,
   * which skips archived rows. A null locationId selects the items whose location_id is NULL.
   */
  public fun getItemsByLocationId(locationId: String?): Query<Item> = getItemsByLocationId(locationId, ::Item)

  /**
   * 根据物品名称模糊查询匹配的物品列表
   *
   * @param name 物品名称关键词（支持模糊匹配）
   *
   * 此查询使用 name LIKE '%' || ? 在 Item 表中匹配名称以指定关键词结尾的记录，
   * 并返回所有匹配的物品信息。
   */
  public fun <T : Any> getItemByName(name: String, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = GetItemByNameQuery(name) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Despite the singular name, the Query can yield many rows, because the SQL matches every name
   * that ends with the argument. For example, name = "milk" matches "milk" and "oat milk" but not
   * "milk tea". An empty string matches every row. The SQL declares ESCAPE '\', so a literal % or
   * _ in the argument must be preceded by a backslash; otherwise it acts as a wildcard.
   */
  public fun getItemByName(name: String): Query<Item> = getItemByName(name, ::Item)

  /**
   * 获取所有物品信息，按名称排序
   */
  public fun <T : Any> getAllItems(mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = Query(-1_724_135_895, arrayOf("Item"), driver, "item.sq", "getAllItems", """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item  ORDER BY name""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Returns archived and unarchived items alike, sorted by name. It takes no parameters, so it
   * uses the library's Query factory instead of an inner class, and it listens on "Item" only.
   */
  public fun getAllItems(): Query<Item> = getAllItems(::Item)

  /**
   * 获取所有未归档物品信息，按名称排序
   */
  public fun <T : Any> getAllItemsByNotArchived(mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = Query(1_810_925_397, arrayOf("Item"), driver, "item.sq",
      "getAllItemsByNotArchived", """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item WHERE archived = 0  ORDER BY name""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Keeps only rows whose archived column equals 0, so any nonzero flag hides a row. Results are
   * sorted by name, like getAllItems.
   */
  public fun getAllItemsByNotArchived(): Query<Item> = getAllItemsByNotArchived(::Item)

  /**
   * 通过条形码查找物品
   *
   * @param barcode 条形码
   */
  public fun <T : Any> getItemByBarcode(barcode: String?, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = GetItemByBarcodeQuery(barcode) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Returns every row with a matching barcode, not just one. Passing null selects the items that
   * have no barcode, because GetItemByBarcodeQuery switches the SQL operator to IS for that case.
   */
  public fun getItemByBarcode(barcode: String?): Query<Item> = getItemByBarcode(barcode, ::Item)

  /**
   * 根据 itemId 查找物品
   *
   * @param itemId 物品 ID
   */
  public fun <T : Any> getItemById(itemId: String, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = GetItemByIdQuery(itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Matches item_id exactly and, unlike the category, location and type lookups, also returns
   * archived rows. When no row matches, the Query yields nothing. Nothing in the SQL limits the
   * result to one row.
   */
  public fun getItemById(itemId: String): Query<Item> = getItemById(itemId, ::Item)

  /**
   * 按物品类型批量更新物品的使用记录类型
   * @param [use_record_type] 新的条目使用记录类型
   * @param [updated_at] 当前时间
   * @param [item_type_id] 物品类型id
   */
  public fun updateUseRecordTypeByItemTypes(
    use_record_type: Long,
    updated_at: Long,
    item_type_id: Long,
  ): QueryResult<Long> {
    // Sets use_record_type on every row of the given item type in one statement, archived rows
    // included. The result is the reported row count, which is 0 when the type has no items.
    val result = driver.execute(-1_764_438_414, """
        |UPDATE Item
        |SET use_record_type = ?,
        |    updated_at = ?
        |WHERE item_type_id = ?
        """.trimMargin(), 3) {
          bindLong(0, use_record_type)
          bindLong(1, updated_at)
          bindLong(2, item_type_id)
        }
    // A single notification covers the whole batch, so observers of "Item" are told once, however
    // many rows were updated.
    notifyQueries(-1_764_438_414) { emit ->
      emit("Item")
    }
    return result
  }

  /**
   * 根据物品类型 ID 获取物品列表（包含已归档物品）
   *
   * @param typeId 物品类型 ID
   */
  public fun <T : Any> getAllItemsByTypeId(typeId: Long, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = GetAllItemsByTypeIdQuery(typeId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * The only difference from getItemsByTypeId is that archived rows are included.
   * GetAllItemsByTypeIdQuery has no ORDER BY, so rows come back in whatever order the database
   * yields.
   */
  public fun getAllItemsByTypeId(typeId: Long): Query<Item> = getAllItemsByTypeId(typeId, ::Item)

  /**
   * 根据物品类型 ID 获取未归档的物品列表
   *
   * @param typeId 物品类型 ID
   */
  public fun <T : Any> getItemsByTypeId(typeId: Long, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = GetItemsByTypeIdQuery(typeId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Returns the same rows as getAllItemsByTypeId minus those whose archived column is nonzero. The
   * results are also unordered.
   */
  public fun getItemsByTypeId(typeId: Long): Query<Item> = getItemsByTypeId(typeId, ::Item)

  /**
   * 获取即将过期的物品信息
   *
   * 此查询会返回过期日期在指定时间范围内（即 currentTime ~ expiryThreshold）的未归档物品列表。
   * 结果按过期日期升序排列。
   *
   * @param currentTime 当前时间戳，用于筛选未来时间内的过期物品
   * @param expiryThreshold 过期时间阈值，表示最晚提醒时间
   */
  public fun <T : Any> getItemsExpiringSoon(
    currentTime: Long?,
    expiryThreshold: Long?,
    mapper: (
      id: Long,
      item_id: String,
      name: String,
      barcode: String?,
      batch_number: String?,
      item_type_id: Long,
      category_id: String?,
      location_id: String?,
      storage_method_id: String?,
      purchase_date: Long?,
      expiration_date: Long,
      open_date: Long?,
      shelf_life_hours: Double?,
      production_date: Long?,
      product_image: String?,
      location_photo_path: String?,
      quantity: Long,
      quantity_unit: String?,
      min_quantity_threshold: Double?,
      usage_unit: String?,
      quantity_used: Double?,
      unit_conversion_rate: Double?,
      use_record_type: Long,
      price: Double?,
      price_type: Long,
      currency: String?,
      status: Long,
      description: String?,
      is_template: Long,
      parent_item_id: String?,
      sync_id: String?,
      last_synced_at: Long?,
      created_at: Long,
      updated_at: Long,
      archived: Long,
      archived_at: Long?,
      reminder_disabled: Long,
    ) -> T,
  ): Query<T> = GetItemsExpiringSoonQuery(currentTime, expiryThreshold) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10)!!,
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Maps into GetItemsExpiringSoon instead of Item because expiration_date is non-null here: the
   * SQL keeps only rows with a value, and the mapper reads column 10 with !!. The window is open
   * at currentTime and closed at expiryThreshold. With currentTime = 1000 and expiryThreshold =
   * 5000, items expiring at 1001 and 5000 are returned, while 1000 and 800 are not. If either
   * argument is null, the comparison yields NULL and no rows come back.
   */
  public fun getItemsExpiringSoon(currentTime: Long?, expiryThreshold: Long?): Query<GetItemsExpiringSoon> = getItemsExpiringSoon(currentTime, expiryThreshold) { id, item_id, name, barcode, batch_number, item_type_id, category_id, location_id, storage_method_id, purchase_date, expiration_date, open_date, shelf_life_hours, production_date, product_image, location_photo_path, quantity, quantity_unit, min_quantity_threshold, usage_unit, quantity_used, unit_conversion_rate, use_record_type, price, price_type, currency, status, description, is_template, parent_item_id, sync_id, last_synced_at, created_at, updated_at, archived, archived_at, reminder_disabled ->
    GetItemsExpiringSoon(
      id,
      item_id,
      name,
      barcode,
      batch_number,
      item_type_id,
      category_id,
      location_id,
      storage_method_id,
      purchase_date,
      expiration_date,
      open_date,
      shelf_life_hours,
      production_date,
      product_image,
      location_photo_path,
      quantity,
      quantity_unit,
      min_quantity_threshold,
      usage_unit,
      quantity_used,
      unit_conversion_rate,
      use_record_type,
      price,
      price_type,
      currency,
      status,
      description,
      is_template,
      parent_item_id,
      sync_id,
      last_synced_at,
      created_at,
      updated_at,
      archived,
      archived_at,
      reminder_disabled
    )
  }

  /**
   * 更新物品条目的提醒屏蔽标志位
   *
   * @param reminderDisabled 提醒屏蔽标志位（1 表示屏蔽提醒，0 表示允许提醒）
   * @param updatedAt 更新时间
   * @param itemId 要更新的物品 ID
   */
  public fun updateReminderDisabled(
    reminderDisabled: Long,
    updatedAt: Long,
    itemId: String,
  ): QueryResult<Long> {
    // Sets only the reminder flag and updated_at for one item. Every item query here reads
    // reminder_disabled back as its last column, but none of them, including getItemsExpiringSoon
    // and getLowStockItems, filters on it.
    val result = driver.execute(330_601_827, """UPDATE Item SET reminder_disabled = ?, updated_at = ? WHERE item_id = ?""", 3) {
          bindLong(0, reminderDisabled)
          bindLong(1, updatedAt)
          bindString(2, itemId)
        }
    notifyQueries(330_601_827) { emit ->
      emit("Item")
    }
    return result
  }

  /**
   * 查询低库存商品（0 < 数量 <= 最低库存阈值，且未归档）
   */
  public fun <T : Any> getLowStockItems(mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
  ) -> T): Query<T> = Query(1_425_055_604, arrayOf("Item"), driver, "item.sq", "getLowStockItems", """
  |SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item
  |WHERE quantity <= min_quantity_threshold
  |AND quantity > 0 -- 确保不是已用完的
  |AND archived = 0
  |ORDER BY quantity ASC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!
    )
  }

  /**
   * Lists an item when 0 < quantity <= min_quantity_threshold and it is unarchived, lowest
   * quantity first. With a threshold of 2.5, quantities 1 and 2 qualify, but 3 and 0 do not. A row
   * whose threshold is NULL never qualifies, because the comparison yields NULL.
   */
  public fun getLowStockItems(): Query<Item> = getLowStockItems(::Item)

  /**
   * 根据 itemId 查询物品详细信息（含分类名称、位置名称、存储方式名称）
   */
  public fun <T : Any> getItemWithDetailsById(itemId: String, mapper: (
    id: Long,
    item_id: String,
    name: String,
    barcode: String?,
    batch_number: String?,
    item_type_id: Long,
    category_id: String?,
    location_id: String?,
    storage_method_id: String?,
    purchase_date: Long?,
    expiration_date: Long?,
    open_date: Long?,
    shelf_life_hours: Double?,
    production_date: Long?,
    product_image: String?,
    location_photo_path: String?,
    quantity: Long,
    quantity_unit: String?,
    min_quantity_threshold: Double?,
    usage_unit: String?,
    quantity_used: Double?,
    unit_conversion_rate: Double?,
    use_record_type: Long,
    price: Double?,
    price_type: Long,
    currency: String?,
    status: Long,
    description: String?,
    is_template: Long,
    parent_item_id: String?,
    sync_id: String?,
    last_synced_at: Long?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
    reminder_disabled: Long,
    category_name: String?,
    location_name: String?,
    storage_method_name: String?,
  ) -> T): Query<T> = GetItemWithDetailsByIdQuery(itemId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getDouble(12),
      cursor.getLong(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getDouble(20),
      cursor.getDouble(21),
      cursor.getLong(22)!!,
      cursor.getDouble(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35),
      cursor.getLong(36)!!,
      cursor.getString(37),
      cursor.getString(38),
      cursor.getString(39)
    )
  }

  /**
   * The three names come from LEFT JOINs. Each name is null when the item's ID column is null or
   * no ItemCategory row has that ID with the matching category_owner_type; the item row is still
   * returned. That is why the mapper reads columns 37 to 39 without !!. If several ItemCategory
   * rows match one join, the item appears once per combination.
   */
  public fun getItemWithDetailsById(itemId: String): Query<GetItemWithDetailsById> = getItemWithDetailsById(itemId) { id, item_id, name, barcode, batch_number, item_type_id, category_id, location_id, storage_method_id, purchase_date, expiration_date, open_date, shelf_life_hours, production_date, product_image, location_photo_path, quantity, quantity_unit, min_quantity_threshold, usage_unit, quantity_used, unit_conversion_rate, use_record_type, price, price_type, currency, status, description, is_template, parent_item_id, sync_id, last_synced_at, created_at, updated_at, archived, archived_at, reminder_disabled, category_name, location_name, storage_method_name ->
    GetItemWithDetailsById(
      id,
      item_id,
      name,
      barcode,
      batch_number,
      item_type_id,
      category_id,
      location_id,
      storage_method_id,
      purchase_date,
      expiration_date,
      open_date,
      shelf_life_hours,
      production_date,
      product_image,
      location_photo_path,
      quantity,
      quantity_unit,
      min_quantity_threshold,
      usage_unit,
      quantity_used,
      unit_conversion_rate,
      use_record_type,
      price,
      price_type,
      currency,
      status,
      description,
      is_template,
      parent_item_id,
      sync_id,
      last_synced_at,
      created_at,
      updated_at,
      archived,
      archived_at,
      reminder_disabled,
      category_name,
      location_name,
      storage_method_name
    )
  }

  /**
   * 统计每种物品类型下未归档物品的数量
   *
   * 此查询通过 GROUP BY item_type_id 对 Item 表进行分组统计。
   */
  public fun <T : Any> getItemCountByTypeId(mapper: (item_type_id: Long, item_count: Long) -> T):
      Query<T> = Query(2_082_307_774, arrayOf("Item"), driver, "item.sq", "getItemCountByTypeId", """
  |SELECT item_type_id, COUNT(*) AS item_count FROM Item WHERE archived = 0 GROUP BY item_type_id
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Yields one row per item_type_id that has at least one unarchived item. A type with only
   * archived items, or none at all, produces no row, so a missing type means a count of zero.
   * COUNT(*) is never NULL, which is why item_count is read with !!.
   */
  public fun getItemCountByTypeId(): Query<GetItemCountByTypeId> = getItemCountByTypeId { item_type_id, item_count ->
  GetItemCountByTypeId(
    item_type_id,
    item_count
  )
}

  /**
   * 统计每个分类下未归档物品的数量
   *
   * 此查询通过 GROUP BY category_id 对 Item 表进行分组统计。
   */
  public fun <T : Any> getItemCountByCategoryId(mapper: (category_id: String?, item_count: Long) -> T):
      Query<T> = Query(-740_311_294, arrayOf("Item"), driver, "item.sq", "getItemCountByCategoryId", """
  |SELECT category_id, COUNT(*) AS item_count FROM Item WHERE archived = 0 GROUP BY category_id
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getLong(1)!!
    )
  }

  /**
   * category_id is read without !! because unarchived items with a NULL category_id form their own
   * group. That group gives one row with a null category_id, counting all those items together.
   */
  public fun getItemCountByCategoryId(): Query<GetItemCountByCategoryId> =
      getItemCountByCategoryId { category_id, item_count ->
  GetItemCountByCategoryId(
    category_id,
    item_count
  )
}

  /**
   * Declared as an inner class so it can reach the outer driver. typeId is fixed when the Query is
   * built and bound again on every execute, so a re-run after a notification uses the same type.
   */
  public inner class GetAllItemsByTypeIdQuery<out T : Any>(
    public val typeId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers with the driver for table "Item". The write methods' notifyQueries calls emit that
     * same name, which is how observers of this Query learn they must re-run.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Item", listener = listener)
    }

    /**
     * Must name the same table as addListener, so the listener is removed from the set it was
     * added to.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", listener = listener)
    }

    /**
     * Unlike the SQL in GetItemsByTypeIdQuery, this SQL has no archived filter and no ORDER BY.
     * The 1 after the mapper is the parameter count for its single placeholder.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(975_158_901, """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item WHERE item_type_id = ?""", mapper, 1) {
          bindLong(0, typeId)
        }

    /**
     * The label joins the source file name and the query name, in the same form as the strings
     * passed to the parameterless Query factory calls.
     */
    override fun toString(): String = "item.sq:getAllItemsByTypeId"
  }

  /**
   * barcode is nullable, and the null case needs different SQL text, so the statement is assembled
   * on each execute.
   */
  public inner class GetItemByBarcodeQuery<out T : Any>(
    public val barcode: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Item", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", listener = listener)
    }

    /**
     * The identifier is null because the SQL text varies. In SQL, = NULL is never true, so a null
     * barcode switches the operator to IS, which matches NULL; any other value uses =. A null
     * identifier tells the driver not to reuse a prepared statement for this text.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item WHERE barcode ${ if (barcode == null) "IS" else "=" } ?""", mapper, 1) {
          // A null barcode binds as SQL NULL, which pairs with the IS operator chosen above.
          bindString(0, barcode)
        }

    override fun toString(): String = "item.sq:getItemByBarcode"
  }

  /**
   * itemId is non-null, so the SQL text never changes and can carry a fixed identifier, unlike the
   * barcode, category and location queries.
   */
  public inner class GetItemByIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Item", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", listener = listener)
    }

    /**
     * No archived filter, so archived items are also found by ID.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_969_878_287, """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item WHERE item_id = ?""", mapper, 1) {
          bindString(0, itemId)
        }

    override fun toString(): String = "item.sq:getItemById"
  }

  public inner class GetItemsByCategoryIdQuery<out T : Any>(
    public val categoryId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Item", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", listener = listener)
    }

    /**
     * Uses a null identifier and the IS/= switch for the same reason as GetItemByBarcodeQuery.
     * When categoryId is null, this returns the unarchived items whose category_id is NULL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item WHERE category_id ${ if (categoryId == null) "IS" else "=" } ? AND archived = 0""", mapper, 1) {
          bindString(0, categoryId)
        }

    override fun toString(): String = "item.sq:getItemsByCategoryId"
  }

  public inner class GetItemsByLocationIdQuery<out T : Any>(
    public val locationId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Item", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", listener = listener)
    }

    /**
     * Follows the same pattern as the category query, on location_id. The archived = 0 condition
     * means archived items never appear, whatever locationId is.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item WHERE location_id ${ if (locationId == null) "IS" else "=" } ? AND archived = 0""", mapper, 1) {
          bindString(0, locationId)
        }

    override fun toString(): String = "item.sq:getItemsByLocationId"
  }

  public inner class GetItemByNameQuery<out T : Any>(
    public val name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Item", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", listener = listener)
    }

    /**
     * The pattern is built in SQL as '%' joined to the argument, so only a leading wildcard is
     * added. Matching a name anywhere needs a trailing % in the argument itself. The raw string
     * passes the backslash to SQL unchanged, so the escape character is a single backslash.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_027_394_177, """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item WHERE name LIKE '%' || ? ESCAPE '\'""", mapper, 1) {
          bindString(0, name)
        }

    override fun toString(): String = "item.sq:getItemByName"
  }

  public inner class GetItemsByTypeIdQuery<out T : Any>(
    public val typeId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Item", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", listener = listener)
    }

    /**
     * Same SQL as GetAllItemsByTypeIdQuery plus archived = 0. It carries its own identifier, so
     * the two statements never share one at the driver.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_751_936_062, """SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item WHERE item_type_id = ? AND archived = 0""", mapper, 1) {
          bindLong(0, typeId)
        }

    override fun toString(): String = "item.sq:getItemsByTypeId"
  }

  /**
   * Both bounds are nullable and are bound as given. A null in either makes its comparison NULL,
   * so the Query returns no rows.
   */
  public inner class GetItemsExpiringSoonQuery<out T : Any>(
    public val currentTime: Long?,
    public val expiryThreshold: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Item", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", listener = listener)
    }

    /**
     * The IS NOT NULL test guarantees what the mapper relies on when it reads expiration_date with
     * !!. The range comparisons would also reject NULL, but the explicit test states the rule in
     * the SQL. Ascending order puts the soonest expiry first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_862_150_899, """
    |SELECT Item.id, Item.item_id, Item.name, Item.barcode, Item.batch_number, Item.item_type_id, Item.category_id, Item.location_id, Item.storage_method_id, Item.purchase_date, Item.expiration_date, Item.open_date, Item.shelf_life_hours, Item.production_date, Item.product_image, Item.location_photo_path, Item.quantity, Item.quantity_unit, Item.min_quantity_threshold, Item.usage_unit, Item.quantity_used, Item.unit_conversion_rate, Item.use_record_type, Item.price, Item.price_type, Item.currency, Item.status, Item.description, Item.is_template, Item.parent_item_id, Item.sync_id, Item.last_synced_at, Item.created_at, Item.updated_at, Item.archived, Item.archived_at, Item.reminder_disabled FROM Item
    |WHERE expiration_date IS NOT NULL
    |AND expiration_date > ?
    |AND expiration_date <= ?
    |AND archived = 0
    |ORDER BY expiration_date ASC
    """.trimMargin(), mapper, 2) {
          // currentTime fills the exclusive lower bound at index 0, and expiryThreshold fills the
          // inclusive upper bound at index 1. Swapping them, or passing a threshold not greater
          // than currentTime, yields no rows.
          bindLong(0, currentTime)
          bindLong(1, expiryThreshold)
        }

    override fun toString(): String = "item.sq:getItemsExpiringSoon"
  }

  public inner class GetItemWithDetailsByIdQuery<out T : Any>(
    public val itemId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on both Item and ItemCategory, because the joined names come from ItemCategory. A
     * change to a category row alters this result even when the Item row is untouched, so
     * notifications for that table must reach this Query too.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Item", "ItemCategory", listener = listener)
    }

    /**
     * Removes the listener from the same two tables it was registered with.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Item", "ItemCategory", listener = listener)
    }

    /**
     * Each LEFT JOIN pins category_owner_type, so one ItemCategory table serves three roles: 0 for
     * the category, 1 for the location and 2 for the storage method. Without that condition, an ID
     * that appears under several owner types would match several rows, repeating the item or
     * attaching the wrong name.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(264_953_649, """
    |SELECT
    |    i.id, i.item_id, i.name, i.barcode, i.batch_number, i.item_type_id, i.category_id, i.location_id, i.storage_method_id, i.purchase_date, i.expiration_date, i.open_date, i.shelf_life_hours, i.production_date, i.product_image, i.location_photo_path, i.quantity, i.quantity_unit, i.min_quantity_threshold, i.usage_unit, i.quantity_used, i.unit_conversion_rate, i.use_record_type, i.price, i.price_type, i.currency, i.status, i.description, i.is_template, i.parent_item_id, i.sync_id, i.last_synced_at, i.created_at, i.updated_at, i.archived, i.archived_at, i.reminder_disabled,
    |    cat.name AS category_name,
    |    loc.name AS location_name,
    |    sm.name  AS storage_method_name
    |FROM Item i
    |         LEFT JOIN ItemCategory cat ON i.category_id = cat.category_id AND cat.category_owner_type = 0 -- 0: 物品分类
    |         LEFT JOIN ItemCategory loc ON i.location_id = loc.category_id AND loc.category_owner_type = 1 -- 1: 位置分类
    |         LEFT JOIN ItemCategory sm ON i.storage_method_id = sm.category_id AND sm.category_owner_type = 2 -- 2: 存储方式分类
    |WHERE i.item_id = ?
    """.trimMargin(), mapper, 1) {
          // Only the item ID is bound; the owner-type numbers are literals in the SQL, so changing
          // their meaning means editing this text.
          bindString(0, itemId)
        }

    override fun toString(): String = "item.sq:getItemWithDetailsById"
  }
}
