/*
 * Sets up an SQLite store through SQLDelight for household items and related data: categories,
 * types, attribute templates and values, tags, reminders, usage records, chat sessions and dish
 * orders. DatabaseImpl gives callers one query object per table group, all built over one
 * SqlDriver, and takes its transaction handling from TransacterImpl over that same driver.
 * Schema.create builds a new database at version 2000701 in three phases: every table, then every
 * index, then the seed rows. Schema.migrate upgrades an older database by running
 * migrateInternal's version-gated steps in ascending order, pausing at each AfterVersion callback
 * to run its block. The two KClass<Database> extension members hand out the Schema singleton and
 * new DatabaseImpl instances.
 */
package product.composeApp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.reflect.KClass
import product.Chat_messageQueries
import product.Chat_sessionQueries
import product.Database
import product.DishCartItemQueries
import product.DishOrderItemQueries
import product.DishOrderQueries
import product.ItemQueries
import product.Item_attributeQueries
import product.Item_attribute_templateQueries
import product.Item_categoryQueries
import product.Item_tagQueries
import product.Item_typeQueries
import product.Item_type_attributeQueries
import product.Reminder_settingQueries
import product.Reminder_templateQueries
import product.TagQueries
import product.Usage_recordQueries
import product.UserPreferenceQueries

/**
 * Extends TransacterImpl with the same driver that every query property below receives, so
 * transactions begun through this instance and statements run by those query objects go through
 * one driver. Every property is a val set once at construction, so two DatabaseImpl instances over
 * one driver each hold their own set of query objects.
 */
internal class DatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), Database {
  /**
   * Each query property is built eagerly here, not on first use, so constructing DatabaseImpl
   * creates all of them at once even if a caller touches only one.
   */
  public override val dishCartItemQueries: DishCartItemQueries =
      DishCartItemQueries(driver)

  public override val dishOrderQueries: DishOrderQueries = DishOrderQueries(driver)

  public override val dishOrderItemQueries: DishOrderItemQueries =
      DishOrderItemQueries(driver)

  public override val userPreferenceQueries: UserPreferenceQueries =
      UserPreferenceQueries(driver)

  public override val chat_messageQueries: Chat_messageQueries = Chat_messageQueries(driver)

  public override val chat_sessionQueries: Chat_sessionQueries = Chat_sessionQueries(driver)

  public override val itemQueries: ItemQueries = ItemQueries(driver)

  public override val item_attributeQueries: Item_attributeQueries =
      Item_attributeQueries(driver)

  public override val item_attribute_templateQueries: Item_attribute_templateQueries =
      Item_attribute_templateQueries(driver)

  public override val item_categoryQueries: Item_categoryQueries = Item_categoryQueries(driver)

  public override val item_tagQueries: Item_tagQueries = Item_tagQueries(driver)

  public override val item_typeQueries: Item_typeQueries = Item_typeQueries(driver)

  public override val item_type_attributeQueries: Item_type_attributeQueries =
      Item_type_attributeQueries(driver)

  public override val reminder_settingQueries: Reminder_settingQueries =
      Reminder_settingQueries(driver)

  public override val reminder_templateQueries: Reminder_templateQueries =
      Reminder_templateQueries(driver)

  public override val tagQueries: TagQueries = TagQueries(driver)

  public override val usage_recordQueries: Usage_recordQueries = Usage_recordQueries(driver)

  /**
   * Singleton SqlSchema whose create and migrate return QueryResult.Value, so results are
   * available synchronously. A caller uses create for an empty database and migrate when a stored
   * version is below version; both take the driver as a parameter and do not keep it.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Version a database has right after create. It must stay above the highest threshold tested
    // in migrateInternal (2000700): the last step needs newVersion > 2000700, so a migrate from
    // 2000700 to 2000701 runs exactly that step and nothing else.
    public override val version: Long
      get() = 2000701

    // Order matters: tables first, then indexes, then seed rows. The ItemTypeAttribute seeds use
    // INSERT OR REPLACE, and their conflict target is the unique index idx_item_type_attr_unique,
    // which exists only because the indexes run first. Each statement is its own execute call with
    // a null identifier and zero bound parameters, so every value is a literal in the SQL. No
    // transaction is opened here, so whether a failure midway leaves a partial schema depends on
    // the caller.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // trimMargin strips each line up to and including its leading '|', so the SQL reaches the
      // driver starting at column zero; any inline -- remarks stay in the text and SQLite ignores
      // them. cart_item_id is the UNIQUE external key and id only a local row number. added_at has
      // no default and must be given on every insert.
      driver.execute(null, """
          |CREATE TABLE DishCartItem (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    cart_item_id TEXT NOT NULL UNIQUE,
          |    item_id TEXT NOT NULL,
          |    quantity INTEGER NOT NULL DEFAULT 1,
          |    added_at INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // order_id is UNIQUE, which makes it a valid parent key for the REFERENCES clause in
      // DishOrderItem. total_amount and total_quantity are plain stored columns, not derived by
      // the database, so any writer that changes an order's items has to keep them in step itself.
      // created_at has no default here, unlike most tables in this schema.
      driver.execute(null, """
          |CREATE TABLE DishOrder (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    order_id TEXT NOT NULL UNIQUE,
          |    total_amount REAL NOT NULL,
          |    total_quantity INTEGER NOT NULL,
          |    created_at INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // order_id references DishOrder(order_id). SQLite checks this only on connections with
      // foreign key enforcement switched on, and then an item cannot be inserted before its order
      // row exists. subtotal is stored, not computed: quantity 3 at unit_price 12.5 holds subtotal
      // 37.5 only if the writer supplies 37.5.
      driver.execute(null, """
          |CREATE TABLE DishOrderItem (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    order_item_id TEXT NOT NULL UNIQUE,
          |    order_id TEXT NOT NULL REFERENCES DishOrder(order_id),
          |    item_id TEXT NOT NULL,
          |    quantity INTEGER NOT NULL,
          |    unit_price REAL NOT NULL,
          |    subtotal REAL NOT NULL
          |)
          """.trimMargin(), 0)
      // key is the PRIMARY KEY, so there is at most one row per key, and a plain INSERT of an
      // existing key fails. value is always stored as text; a reader needs the type column to know
      // how to parse it back.
      driver.execute(null, """
          |CREATE TABLE UserPreference (
          |
          |  key TEXT NOT NULL PRIMARY KEY,  --  键
          |
          |  value TEXT NOT NULL, -- 存入数据
          |
          |  type TEXT NOT NULL  -- 存入数据类型
          |
          |)
          """.trimMargin(), 0)
      // session_id is plain text with no REFERENCES clause, so a message can name a session that
      // does not exist, and deleting a session row leaves its messages behind.
      // strftime('%s','now') gives Unix seconds as text, and the column's INTEGER affinity stores
      // it as an integer. json_payload is the only nullable column.
      driver.execute(null, """
          |CREATE TABLE ChatMessage (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    message_id TEXT NOT NULL UNIQUE,
          |    session_id TEXT NOT NULL,
          |    role TEXT NOT NULL,                 -- "user" | "assistant" | "system"
          |    mode TEXT NOT NULL,                 -- "QUERY" | "ENTRY" | "USAGE"
          |    content TEXT NOT NULL,              -- 文本消息
          |    json_payload TEXT,                  -- 结构化结果JSON（如查询结果、识别出来的items等）
          |    is_error INTEGER NOT NULL DEFAULT 0,
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))
          |)
          """.trimMargin(), 0)
      // title may be NULL, while last_mode must be set. The updated_at default applies only on
      // INSERT, so an UPDATE leaves the old value unless the statement sets updated_at itself.
      driver.execute(null, """
          |CREATE TABLE ChatSession (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    session_id TEXT NOT NULL UNIQUE,
          |    title TEXT ,
          |    last_mode TEXT NOT NULL,            -- "QUERY" | "ENTRY" | "USAGE"
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))
          |)
          """.trimMargin(), 0)
      // item_id, not the AUTOINCREMENT id, is the key that ItemAttribute, ItemTag, ReminderSetting
      // and UsageRecord store in their item_id columns. None of those links is declared with
      // REFERENCES, so cross-table consistency rests on the code that writes them. item_type_id
      // defaults to 0, the type_id of the first ItemType row seeded below. The column order here
      // matches what migration yields: step 1090504 places use_record_type after
      // unit_conversion_rate, and step 2000700 appends reminder_disabled last.
      driver.execute(null, """
          |CREATE TABLE Item (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,          -- 数据库自增主键
          |    item_id TEXT NOT NULL UNIQUE,                          -- 全局唯一标识符 (UUID)，用于跨设备同步
          |    name TEXT NOT NULL,                                    -- 物品名称
          |    barcode TEXT,                                          -- 条形码 (可选)
          |    batch_number TEXT,                                     -- 批次号
          |
          |    item_type_id INTEGER NOT NULL DEFAULT 0,               -- 关联 ItemType ID (默认0，通用物品)
          |    category_id TEXT,                                      -- 关联 ItemCategory (物品分类 ID)
          |    location_id TEXT,                                      -- 关联 ItemCategory (位置分类 ID)
          |    storage_method_id TEXT,                               -- 关联 ItemCategory (存储方式分类 ID)
          |
          |    purchase_date INTEGER,                                -- 购买日期 (Unix 时间戳)
          |    expiration_date INTEGER,                              -- 到期日期 (Unix 时间戳) - 核心字段，用于提醒和排序
          |    open_date INTEGER,                                    -- 开封日期 (Unix 时间戳) - 核心字段，用于提醒和排序
          |    shelf_life_hours REAL,                              -- 保质期-小时（为空表示未知或不适用）
          |    production_date INTEGER,                                -- 生产日期 (Unix 时间戳)，与保质期推算到期日期
          |
          |    product_image TEXT,                                   -- 物品图片(相对路径)
          |    location_photo_path TEXT,                             -- 位置照片相对路径(只支持 一张图片)
          |
          |    quantity INTEGER NOT NULL DEFAULT 1,                   -- 总库存数量 (不支持小数)
          |    quantity_unit TEXT,                                   -- 数量单位 (如 kg, pieces)
          |    min_quantity_threshold REAL,                          -- 最低库存阈值，用于提醒补货
          |    usage_unit TEXT,                                      -- 用量单位（如 g, ml, 片），与 quantity_unit 可不同
          |    quantity_used REAL DEFAULT 0.0,                         -- 已使用量，会根据单位换算成最小单位，比如千克会算成克进行存储
          |    unit_conversion_rate REAL DEFAULT 0.0,                  -- 单位换算率：quantity_unit -> usage_unit 的倍数
          |    use_record_type INTEGER NOT NULL DEFAULT 0,                     -- 当前物品支持的使用类型，如 0: 按照可使用量单位使用（比如500克，40包）, 1: 按次使用（无限量，记录使用次数）
          |
          |    price REAL DEFAULT 0.0,                               -- 价格 (根据 price_type 解释)
          |    price_type INTEGER NOT NULL DEFAULT 0,                -- 价格类型 ( 0: 总价 for item/batch  1: 单价 per unit,)
          |    currency TEXT DEFAULT 'CNY',                          -- 货币单位
          |
          |    status INTEGER NOT NULL DEFAULT 0,                    -- 状态 (如 待使用, 使用中, 已用完, 已过期, 已丢弃)
          |    description TEXT,                                     -- 备注/描述
          |
          |    is_template INTEGER NOT NULL DEFAULT 0,               -- 是否为模板 (0: 否, 1: 是)
          |    parent_item_id TEXT,                                  -- 关联 Item (模板来源 或 入库来源)
          |
          |    sync_id TEXT,                                         -- 同步唯一ID (用于多端同步)
          |    last_synced_at INTEGER,                               -- 上次同步时间戳
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间戳
          |    archived INTEGER NOT NULL DEFAULT 0,                  -- 归档状态 (0:未归档, 1:已归档)
          |    archived_at INTEGER,                                  -- 归档时间戳
          |    reminder_disabled INTEGER NOT NULL DEFAULT 0          -- 提醒屏蔽 (0:启用提醒, 1:屏蔽该物品的提醒)
          |)
          """.trimMargin(), 0)
      // item_id and attribute_template_id are text links with no REFERENCES clause. template_name
      // and template_type are NOT NULL, so an insert must supply them even though the same data
      // lives in AttributeTemplate. is_active and archived are separate flags, and each has its
      // own index below.
      driver.execute(null, """
          |CREATE TABLE ItemAttribute (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    attribute_id TEXT NOT NULL UNIQUE,                      -- 实例唯一标识符(UUID)
          |    item_id TEXT NOT NULL,                                  -- 关联的Item
          |    attribute_template_id TEXT NOT NULL,                    -- 来源模板ID
          |
          |    value TEXT NOT NULL,                                    -- 属性值
          |    is_active INTEGER NOT NULL DEFAULT 1,                   -- 是否激活(0:否, 1:是)
          |    archived INTEGER NOT NULL DEFAULT 0,                    -- 归档状态(0:未归档, 1:已归档)
          |    archived_at INTEGER,                                    -- 归档时间
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间
          |
          |    -- 快照字段(创建时从AttributeTemplate拷贝，之后以本表为准)
          |    template_name TEXT NOT NULL,
          |    template_description TEXT,
          |    template_type TEXT NOT NULL,
          |    template_unit TEXT,
          |    template_icon TEXT,
          |    template_is_required INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // template_id is the value stored in ItemAttribute.attribute_template_id and
      // ItemTypeAttribute.attribute_template_id. description is NOT NULL here, while the copied
      // template_description in ItemAttribute may be NULL, so every template insert must supply
      // one.
      driver.execute(null, """
          |CREATE TABLE AttributeTemplate (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
          |    template_id TEXT NOT NULL UNIQUE,                      -- 全局唯一标识符 (UUID)
          |    name TEXT NOT NULL,                                   -- 属性名称 (如 "说明书", "保修卡", "颜色", "清理方式", "材质", "开封后保质期")
          |    description TEXT NOT NULL,                            -- 属性描述
          |    attribute_type TEXT NOT NULL,                         -- 数据类型 (如 "TEXT", "NUMBER", "DATE", "DATE_RANGE", "NUMBER_DATE", "IMAGE", "VIDEO")
          |    default_value TEXT,                                   -- 默认值 (根据 attribute_type 解析)
          |    unit TEXT,                                            -- 单位 (针对 NUMBER  NUMBER_DATE类型)
          |    attribute_icon TEXT,                                  -- 图标 (相对路径)
          |    is_required INTEGER NOT NULL DEFAULT 0,               -- 是否必需 (0: 否, 1: 是)
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))  -- 更新时间戳
          |)
          """.trimMargin(), 0)
      // Several separate trees share this table and are told apart by category_owner_type.
      // parent_id holds the parent's category_id and level holds the depth. The database checks
      // neither, so the seeds below keep level equal to the parent's level plus one:
      // cat_items_food at 1, cat_items_food_grain at 2, cat_items_food_grain_rice at 3. name is
      // not UNIQUE, so the same name can appear in different trees.
      driver.execute(null, """
          |CREATE TABLE ItemCategory (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
          |    category_id TEXT NOT NULL UNIQUE,                      -- 全局唯一标识符 (UUID)
          |    category_icon TEXT,                                    -- 图标 (相对路径)
          |    name TEXT NOT NULL,                                    -- 分类名称
          |    parent_id TEXT,                                        -- 父分类ID (自关联)
          |    level INTEGER NOT NULL DEFAULT 1,                      -- 分类层级
          |    category_owner_type INTEGER NOT NULL DEFAULT 0,        -- 分类归属 (0:物品分类, 1:电子产品，2:衣服分类，3:菜品分类 4:位置分类, 5:存储方式分类)
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),  -- 更新时间戳
          |    sort_order INTEGER NOT NULL DEFAULT 0                         -- 排序权重
          |)
          """.trimMargin(), 0)
      // Join rows between Item.item_id and Tag.tag_id. archived marks a link as inactive without
      // deleting it, but the unique pair index below still counts archived rows.
      driver.execute(null, """
          |CREATE TABLE ItemTag (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
          |    item_id TEXT NOT NULL,                                -- 关联 Item ID
          |    tag_id TEXT NOT NULL,                                 -- 关联 Tag ID
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间戳
          |    archived INTEGER NOT NULL DEFAULT 0,                  -- 归档状态 (0:未归档, 1:已归档)
          |    archived_at INTEGER                                   -- 归档时间戳
          |)
          """.trimMargin(), 0)
      // type_id, not id, is the value Item.item_type_id and ItemTypeAttribute.item_type_id hold.
      // type_id is UNIQUE with DEFAULT 0, so any insert that omits type_id collides with the
      // seeded type 0. name is UNIQUE as well.
      driver.execute(null, """
          |CREATE TABLE ItemType (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    type_id INTEGER NOT NULL UNIQUE DEFAULT 0, -- 物品类型ID  (0:通用物品, 1:衣服，2:电子产品，3:菜品)
          |    name TEXT NOT NULL UNIQUE,                 -- 类型名称
          |    description TEXT,                          -- 类型描述
          |    icon TEXT,                                 -- 类型图标 (相对路径)
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 默认创建时间是unix时间戳，并且单位是秒
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
          |    archived INTEGER NOT NULL DEFAULT 0,
          |    archived_at INTEGER
          |)
          """.trimMargin(), 0)
      // Maps an ItemType's type_id to the attribute templates it offers; is_default defaults to 1.
      // The pair of link columns is made unique by idx_item_type_attr_unique, which also serves as
      // the conflict key for the OR REPLACE seeds.
      driver.execute(null, """
          |CREATE TABLE ItemTypeAttribute (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
          |    item_type_id INTEGER NOT NULL,                         -- 关联 ItemType ID
          |    attribute_template_id TEXT NOT NULL,                   -- 关联 AttributeTemplate ID
          |    is_default INTEGER NOT NULL DEFAULT 1,                 -- 是否为该类型默认属性 (0:否, 1:是)
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间戳
          |    archived INTEGER NOT NULL DEFAULT 0,                  -- 归档状态 (0:未归档, 1:已归档)
          |    archived_at INTEGER                                   -- 归档时间戳
          |)
          """.trimMargin(), 0)
      // Binds one item, and optionally one of its attributes, to one ReminderTemplate through text
      // ids with no REFERENCES clause. reminder_hour and reminder_minute default to 9 and 0, so a
      // row inserted without them reads 9:00. reminder_days and calendar_event_ids are JSON kept
      // as text, so SQL can match inside them only with JSON functions.
      driver.execute(null, """
          |CREATE TABLE ReminderSetting (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
          |    reminder_set_id TEXT NOT NULL UNIQUE,                  -- 全局唯一标识符 (UUID)
          |    item_id TEXT NOT NULL,                                -- 关联 Item ID
          |    item_attribute_id TEXT,                               -- 关联 ItemAttribute ID (可选)
          |    reminder_template_id TEXT NOT NULL,                   -- 关联 ReminderTemplate ID
          |
          |    -- 提醒配置
          |    is_enabled INTEGER NOT NULL DEFAULT 1,                -- 是否启用 (0:否, 1:是)
          |    custom_value TEXT,                                    -- 自定义提醒值 (覆盖模板的默认值)
          |    reminder_hour INTEGER DEFAULT 9,                      -- 提醒小时 (0-23)
          |    reminder_minute INTEGER DEFAULT 0,                    -- 提醒分钟 (0-59)
          |    reminder_days TEXT,                                   -- 提醒天数配置 (JSON数组，如 [1,3,7])
          |
          |    -- 提醒触发条件
          |    trigger_condition_type INTEGER DEFAULT 0,             -- 触发条件类型 (0:基于日期, 1:基于数量, 2:基于属性)
          |    trigger_field TEXT,                                   -- 触发字段名 (如 expiration_date, quantity_used)
          |    trigger_operator TEXT,                                -- 触发操作符 (如 "<", ">", "=", ">=")
          |    trigger_threshold TEXT,                               -- 触发阈值
          |
          |    -- 日历事件关联
          |    calendar_event_ids TEXT,                              -- 关联的日历事件ID列表 (JSON数组)
          |
          |    -- 状态跟踪
          |    last_triggered_at INTEGER,                            -- 上次触发时间戳
          |    next_trigger_at INTEGER,                              -- 下次触发时间戳
          |
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))  -- 更新时间戳
          |)
          """.trimMargin(), 0)
      // Unlike most flags in this schema, reminder_type and is_default have defaults but are
      // nullable, so an explicit NULL insert is accepted and readers must allow for it.
      // default_value is text for every type: the seeds below store '3' for a day count and '20'
      // for a percentage, and the reader must parse it according to reminder_type.
      driver.execute(null, """
          |CREATE TABLE ReminderTemplate (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
          |    template_id TEXT NOT NULL UNIQUE,                      -- 全局唯一标识符 (UUID)
          |    reminder_type INTEGER DEFAULT 0,                       -- 提醒类型 (0:日期到期, 1:库存数量, 2:定期循环, 3:库存百分比)
          |    name TEXT NOT NULL,                                    -- 提醒名称 (如 "到期前3天", "库存低于5个")
          |    is_default INTEGER DEFAULT 0,                          -- 是否是默认模板 (0:否, 1:是)
          |    default_value TEXT,                                    -- 默认提醒值 (如 "3"天, "5"个, "10"%, 时间戳字符串)
          |    description TEXT,                                      -- 描述
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))  -- 更新时间戳
          |)
          """.trimMargin(), 0)
      // tag_id and name are both UNIQUE. An INSERT OR REPLACE whose name matches another tag's
      // name deletes that other row, even when the tag_id differs.
      driver.execute(null, """
          |CREATE TABLE Tag (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
          |    tag_id TEXT NOT NULL UNIQUE,                           -- 全局唯一标识符 (UUID)
          |    name TEXT NOT NULL UNIQUE,                             -- 标签名称
          |    color TEXT,                                            -- 标签颜色 (用于UI区分)
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))  -- 更新时间戳
          |)
          """.trimMargin(), 0)
      // Links to an item, an attribute and a dish order through text columns, none declared as
      // foreign keys. used_quantity may be NULL. usage_date has no default and must be supplied,
      // unlike created_at. usage_type defaults to 'CONSUMPTION' when an insert omits it.
      driver.execute(null, """
          |CREATE TABLE UsageRecord (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
          |    record_id TEXT NOT NULL UNIQUE,                        -- 全局唯一标识符 (UUID)
          |    item_id TEXT NOT NULL,                                -- 关联 Item ID
          |    used_quantity REAL,                                   -- 使用数量 (可以为负，代表归还/增加库存)
          |    quantity_unit TEXT,                                   -- 使用数量单位 (冗余存储，便于查询)
          |    usage_type TEXT NOT NULL DEFAULT 'CONSUMPTION',       -- 使用类型 (如 'CONSUMPTION', 'USAGE_EVENT', 'CLEANING')
          |    usage_details TEXT,                                   -- 使用详情 (JSON 或文本)
          |    usage_date INTEGER NOT NULL,                          -- 使用日期 (Unix 时间戳)
          |    related_attribute_id TEXT,                            -- 关联的 ItemAttribute ID (如记录了某次清理)
          |    order_id TEXT,                                        -- 关联的菜品订单 ID
          |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
          |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间戳
          |    archived INTEGER NOT NULL DEFAULT 0,                  -- 归档状态 (0:未归档, 1:已归档)
          |    archived_at INTEGER                                   -- 归档时间戳
          |)
          """.trimMargin(), 0)
      // Indexes come after every table they cover. Item gets single-column indexes on its lookup
      // and filter columns: item_id, barcode, batch, type, each of the three category links,
      // expiration, status, parent, sync id and archived flag.
      driver.execute(null,
          "CREATE INDEX idx_item_id ON Item(item_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_barcode ON Item(barcode)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_batch ON Item(batch_number)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_type ON Item(item_type_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_category ON Item(category_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_location ON Item(location_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_storage_method ON Item(storage_method_id)", 0)
      // expiration_date is nullable. SQLite keeps NULL rows in the index and sorts them before
      // every value in ascending order.
      driver.execute(null,
          "CREATE INDEX idx_item_expiration ON Item(expiration_date)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_status ON Item(status)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_parent ON Item(parent_item_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_sync ON Item(sync_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_archived ON Item(archived)", 0)
      // ItemAttribute indexes cover its id, item link, template link and the two flags; the last
      // one in this group is the uniqueness constraint.
      driver.execute(null,
          "CREATE INDEX idx_item_attr_id ON ItemAttribute(attribute_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_attr_item ON ItemAttribute(item_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_attr_template ON ItemAttribute(attribute_template_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_attr_active ON ItemAttribute(is_active)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_attr_archived ON ItemAttribute(archived)", 0)
      // Unlike the plain indexes, this one enforces a rule: a second attribute with the same
      // template on the same item fails a plain INSERT, and under OR REPLACE it replaces the
      // first. It has no WHERE clause, so archived or inactive rows still block a new one.
      driver.execute(null,
          "CREATE UNIQUE INDEX idx_item_attr_unique ON ItemAttribute(item_id, attribute_template_id)",
          0)
      // AttributeTemplate is indexed on its id, name and attribute_type. None of these indexes is
      // unique, so duplicate names are allowed.
      driver.execute(null,
          "CREATE INDEX idx_attr_template_id ON AttributeTemplate(template_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_attr_template_name ON AttributeTemplate(name)", 0)
      driver.execute(null,
          "CREATE INDEX idx_attr_template_type ON AttributeTemplate(attribute_type)", 0)
      // ItemCategory indexes cover id, parent and owner type, which support walking one tree level
      // by level, and name for lookup.
      driver.execute(null,
          "CREATE INDEX idx_item_category_id ON ItemCategory(category_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_category_parent ON ItemCategory(parent_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_category_owner ON ItemCategory(category_owner_type)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_category_name ON ItemCategory(name)", 0)
      // The two single-column ItemTag indexes serve lookups from either side of the link.
      driver.execute(null,
          "CREATE INDEX idx_item_tag_item ON ItemTag(item_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_tag_tag ON ItemTag(tag_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_tag_archived ON ItemTag(archived)", 0)
      // One link per (item_id, tag_id) pair. An archived link still occupies the pair, so tagging
      // the item again conflicts with that archived row.
      driver.execute(null,
          "CREATE UNIQUE INDEX idx_item_tag_unique ON ItemTag(item_id, tag_id)", 0)
      // ItemType indexes on type_id and name sit alongside their UNIQUE constraints; archived has
      // its own index.
      driver.execute(null,
          "CREATE INDEX idx_item_type_id ON ItemType(type_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_type_name ON ItemType(name)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_type_archived ON ItemType(archived)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_type_attr_type ON ItemTypeAttribute(item_type_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_type_attr_template ON ItemTypeAttribute(attribute_template_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_type_attr_default ON ItemTypeAttribute(is_default)", 0)
      driver.execute(null,
          "CREATE INDEX idx_item_type_attr_archived ON ItemTypeAttribute(archived)", 0)
      // Makes each (item_type_id, attribute_template_id) pair unique. The ItemTypeAttribute seeds
      // rely on this for OR REPLACE to find conflicts, and it must exist before they run.
      driver.execute(null,
          "CREATE UNIQUE INDEX idx_item_type_attr_unique ON ItemTypeAttribute(item_type_id, attribute_template_id)",
          0)
      // ReminderSetting is indexed on every link column and on the enabled flag, trigger time and
      // condition type.
      driver.execute(null,
          "CREATE INDEX idx_reminder_set_id ON ReminderSetting(reminder_set_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_reminder_set_item ON ReminderSetting(item_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_reminder_set_attr ON ReminderSetting(item_attribute_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_reminder_set_template ON ReminderSetting(reminder_template_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_reminder_set_enabled ON ReminderSetting(is_enabled)", 0)
      // Supports range scans and ordering by next_trigger_at. Rows with NULL next_trigger_at sort
      // first in this index.
      driver.execute(null,
          "CREATE INDEX idx_reminder_set_trigger_time ON ReminderSetting(next_trigger_at)", 0)
      driver.execute(null,
          "CREATE INDEX idx_reminder_set_condition ON ReminderSetting(trigger_condition_type)", 0)
      // ReminderTemplate indexes cover its id, type and default flag.
      driver.execute(null,
          "CREATE INDEX idx_reminder_template_id ON ReminderTemplate(template_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_reminder_template_type ON ReminderTemplate(reminder_type)", 0)
      driver.execute(null,
          "CREATE INDEX idx_reminder_template_default ON ReminderTemplate(is_default)", 0)
      // Tag is indexed on tag_id and name, both already UNIQUE columns.
      driver.execute(null,
          "CREATE INDEX idx_tag_id ON Tag(tag_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_tag_name ON Tag(name)", 0)
      // UsageRecord indexes cover the record id, item link, date, type, attribute link and
      // archived flag; order_id has none.
      driver.execute(null,
          "CREATE INDEX idx_usage_record_id ON UsageRecord(record_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_usage_item ON UsageRecord(item_id)", 0)
      // usage_date is NOT NULL, so every record appears in date-ordered scans through this index.
      driver.execute(null,
          "CREATE INDEX idx_usage_date ON UsageRecord(usage_date)", 0)
      driver.execute(null,
          "CREATE INDEX idx_usage_type ON UsageRecord(usage_type)", 0)
      driver.execute(null,
          "CREATE INDEX idx_usage_attr ON UsageRecord(related_attribute_id)", 0)
      driver.execute(null,
          "CREATE INDEX idx_usage_archived ON UsageRecord(archived)", 0)
      // Seeds the general item tree (category_owner_type 0) with nine level-1 rows whose parent_id
      // is 'cat_items_root'. No row with that category_id is inserted, and parent_id has no
      // REFERENCES clause, so these rows are accepted with a parent that points nowhere.
      // sort_order is left out, so every seeded category gets 0. OR REPLACE matches on the UNIQUE
      // category_id.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 物品分类 (一级)
          |('cat_items_default', NULL, '未分类', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_items_food', NULL, '食品', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_items_kitchen', NULL, '厨房用品', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_items_member_account', NULL, '会员账号', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_items_clothing', NULL, '服饰', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_items_electronics', NULL, '数码电子', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_items_home', NULL, '家居用品', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_items_books', NULL, '书籍资料', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_items_health', NULL, '健康护理', 'cat_items_root', 1, 0, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Level-2 children of cat_items_food. Each seed group is a separate execute, and parents are
      // always inserted before their children, though nothing in the schema would reject the
      // reverse order.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |('cat_items_food_grain',     NULL, '五谷杂粮', 'cat_items_food', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_seasoning', NULL, '调味品',   'cat_items_food', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_snack',     NULL, '休闲零食', 'cat_items_food', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_beverage',  NULL, '饮料冲调', 'cat_items_food', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_fresh',     NULL, '生鲜速食', 'cat_items_food', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_health',    NULL, '保健滋补', 'cat_items_food', 2, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-3 rows under the six food subcategories, each with parent_id set to its level-2
      // parent's category_id and level 3.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 五谷杂粮
          |('cat_items_food_grain_rice',  NULL, '大米', 'cat_items_food_grain', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_grain_flour', NULL, '面粉', 'cat_items_food_grain', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_grain_bean',  NULL, '豆类', 'cat_items_food_grain', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 调味品 --
          |('cat_items_food_seasoning_oil',   NULL, '食用油', 'cat_items_food_seasoning', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_seasoning_sauce', NULL, '酱料',   'cat_items_food_seasoning', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_seasoning_spice', NULL, '香辛料', 'cat_items_food_seasoning', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 休闲零食 --
          |('cat_items_food_snack_biscuit', NULL, '饼干', 'cat_items_food_snack', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_snack_nut',     NULL, '坚果', 'cat_items_food_snack', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_snack_candy',   NULL, '糖果', 'cat_items_food_snack', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_snack_easy_food',   NULL, '方便食品', 'cat_items_food_snack', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 饮料冲调 --
          |('cat_items_food_beverage_tea',  NULL, '茶叶', 'cat_items_food_beverage', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_beverage_coffee', NULL, '咖啡', 'cat_items_food_beverage', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_beverage_milk',   NULL, '奶制品', 'cat_items_food_beverage', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_beverage_milk_tea',   NULL, '奶茶', 'cat_items_food_beverage', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 生鲜速食 --
          |('cat_items_food_fresh_meat', NULL, '肉类', 'cat_items_food_fresh', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_fresh_seafood', NULL, '海鲜', 'cat_items_food_fresh', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_fresh_veg', NULL, '蔬菜', 'cat_items_food_fresh', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_fresh_fruit', NULL, '水果', 'cat_items_food_fresh', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 保健滋补 --
          |('cat_items_food_health_vitamin', NULL, '维生素', 'cat_items_food_health', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_food_health_chinese', NULL, '中药材', 'cat_items_food_health', 3, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-2 kitchen groups under cat_items_kitchen; their level-3 children follow in the next
      // statement.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |('cat_items_kitchen_cookware',  NULL, '锅具',   'cat_items_kitchen', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_kitchen_cutlery',   NULL, '刀具',   'cat_items_kitchen', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_kitchen_storage',   NULL, '收纳保鲜', 'cat_items_kitchen', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_kitchen_small_appliance', NULL, '小家电', 'cat_items_kitchen', 2, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-3 kitchen rows. cat_items_kitchen_small_microwave and its sibling name
      // cat_items_kitchen_small_appliance as parent, so the parent value need not be a prefix of
      // the child id.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 锅具 --
          |('cat_items_kitchen_cookware_pot',  NULL, '汤锅', 'cat_items_kitchen_cookware', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_kitchen_cookware_pan',  NULL, '煎锅', 'cat_items_kitchen_cookware', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_kitchen_cookware_rice', NULL, '电饭锅', 'cat_items_kitchen_cookware', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 刀具 --
          |('cat_items_kitchen_cutlery_chef', NULL, '主厨刀', 'cat_items_kitchen_cutlery', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_kitchen_cutlery_fruit', NULL, '水果刀', 'cat_items_kitchen_cutlery', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 收纳保鲜 --
          |('cat_items_kitchen_storage_fresh_keeper', NULL, '保鲜盒', 'cat_items_kitchen_storage', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_kitchen_storage_bag',          NULL, '保鲜袋', 'cat_items_kitchen_storage', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 小家电 --
          |('cat_items_kitchen_small_microwave', NULL, '微波炉', 'cat_items_kitchen_small_appliance', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_kitchen_small_kettle',    NULL, '电水壶', 'cat_items_kitchen_small_appliance', 3, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-2 electronics groups in the general tree, still owner type 0. They are separate rows
      // from the owner-type-2 electronics tree seeded further down.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |('cat_items_electronics_phone',     NULL, '手机配件', 'cat_items_electronics', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_electronics_computer',  NULL, '电脑周边', 'cat_items_electronics', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_electronics_audio',     NULL, '影音设备', 'cat_items_electronics', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_electronics_smart',     NULL, '智能穿戴', 'cat_items_electronics', 2, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-3 electronics rows. Names such as the headphone and speaker entries repeat in the
      // owner-type-2 tree, which is allowed because name is not UNIQUE.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 手机配件 --
          |('cat_items_electronics_phone_case',  NULL, '手机壳', 'cat_items_electronics_phone', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_electronics_phone_cable', NULL, '数据线', 'cat_items_electronics_phone', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 电脑周边 --
          |('cat_items_electronics_computer_mouse',  NULL, '鼠标', 'cat_items_electronics_computer', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_electronics_computer_keyboard', NULL, '键盘', 'cat_items_electronics_computer', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 影音设备 --
          |('cat_items_electronics_audio_headphone', NULL, '耳机', 'cat_items_electronics_audio', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_electronics_audio_speaker',   NULL, '音箱', 'cat_items_electronics_audio', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 智能穿戴 --
          |('cat_items_electronics_smart_watch', NULL, '智能手表', 'cat_items_electronics_smart', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_electronics_smart_band',  NULL, '手环',     'cat_items_electronics_smart', 3, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-2 clothing groups in the general tree, owner type 0.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |('cat_items_clothing_upper', NULL, '上衣', 'cat_items_clothing', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_clothing_lower', NULL, '下装', 'cat_items_clothing', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_clothing_outer', NULL, '外套', 'cat_items_clothing', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_clothing_accessory', NULL, '配件', 'cat_items_clothing', 2, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-3 clothing rows under the four groups above.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 上衣 --
          |('cat_items_clothing_upper_tshirt', NULL, 'T恤', 'cat_items_clothing_upper', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_clothing_upper_shirt',  NULL, '衬衫', 'cat_items_clothing_upper', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 下装 --
          |('cat_items_clothing_lower_jeans', NULL, '牛仔裤', 'cat_items_clothing_lower', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_clothing_lower_short', NULL, '短裤',   'cat_items_clothing_lower', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 外套 --
          |('cat_items_clothing_outer_jacket', NULL, '夹克', 'cat_items_clothing_outer', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_clothing_outer_coat',   NULL, '大衣', 'cat_items_clothing_outer', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 配件 --
          |('cat_items_clothing_accessory_hat',  NULL, '帽子', 'cat_items_clothing_accessory', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_clothing_accessory_belt', NULL, '腰带', 'cat_items_clothing_accessory', 3, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-2 home groups under cat_items_home.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |('cat_items_home_bedding',  NULL, '床上用品', 'cat_items_home', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_home_cleaning', NULL, '清洁工具', 'cat_items_home', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_home_decor',    NULL, '装饰摆件', 'cat_items_home', 2, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-3 home rows, two under each level-2 group.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 床上用品 --
          |('cat_items_home_bedding_sheet', NULL, '床单', 'cat_items_home_bedding', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_home_bedding_pillow', NULL, '枕头', 'cat_items_home_bedding', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 清洁工具 --
          |('cat_items_home_cleaning_broom', NULL, '扫帚', 'cat_items_home_cleaning', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_home_cleaning_mop',   NULL, '拖把', 'cat_items_home_cleaning', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 装饰摆件 --
          |('cat_items_home_decor_vase',  NULL, '花瓶', 'cat_items_home_decor', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_home_decor_photo', NULL, '相框', 'cat_items_home_decor', 3, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-2 book groups. cat_items_books_magazine gets no children in the next statement, so
      // it stays a leaf at level 2.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |('cat_items_books_textbook', NULL, '教材', 'cat_items_books', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_books_novel',    NULL, '小说', 'cat_items_books', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_books_magazine', NULL, '杂志', 'cat_items_books', 2, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-3 book rows under textbooks and novels only.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 教材 --
          |('cat_items_books_textbook_primary',   NULL, '小学教材', 'cat_items_books_textbook', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_books_textbook_middle',    NULL, '中学教材', 'cat_items_books_textbook', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 小说 --
          |('cat_items_books_novel_chinese', NULL, '中文小说', 'cat_items_books_novel', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_books_novel_foreign', NULL, '外文小说', 'cat_items_books_novel', 3, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-2 health groups under cat_items_health.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |('cat_items_health_medicine', NULL, '药品', 'cat_items_health', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_health_device',   NULL, '医疗器械', 'cat_items_health', 2, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_health_daily',    NULL, '日常护理', 'cat_items_health', 2, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Level-3 health rows, the last of the owner-type-0 tree.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 药品 --
          |('cat_items_health_medicine_cold', NULL, '感冒用药', 'cat_items_health_medicine', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_health_medicine_skin', NULL, '皮肤用药', 'cat_items_health_medicine', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 医疗器械 --
          |('cat_items_health_device_thermometer', NULL, '体温计', 'cat_items_health_device', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_health_device_bp',          NULL, '血压计', 'cat_items_health_device', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |-- 日常护理 --
          |('cat_items_health_daily_tooth', NULL, '口腔护理', 'cat_items_health_daily', 3, 0, (strftime('%s','now')), (strftime('%s','now'))),
          |('cat_items_health_daily_skin',  NULL, '护肤用品', 'cat_items_health_daily', 3, 0, (strftime('%s','now')), (strftime('%s','now')))
          """.trimMargin(), 0)
      // Location tree (category_owner_type 4) under 'cat_location_root', which, like the other
      // roots, has no row of its own. It has only two levels, and the last three rooms get no
      // level-2 children. The blank lines and -- lines inside the VALUES list are comments and
      // whitespace to SQLite, so the list stays a single statement.
      driver.execute(null, """
          |INSERT OR REPLACE INTO ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 客厅 (一级)
          |('cat_location_living_room', NULL, '客厅', 'cat_location_root', 1, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 客厅 (二级)
          |('cat_location_living_sofa', NULL, '沙发', 'cat_location_living_room', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_living_coffee_table', NULL, '茶几', 'cat_location_living_room', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_living_tv_stand', NULL, '电视柜', 'cat_location_living_room', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_living_bookshelf', NULL, '书架', 'cat_location_living_room', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_living_dining_table', NULL, '餐桌', 'cat_location_living_room', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |
          |-- 卧室 (一级)
          |('cat_location_bedroom', NULL, '卧室', 'cat_location_root', 1, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 卧室 (二级)
          |('cat_location_bedroom_wardrobe', NULL, '衣柜', 'cat_location_bedroom', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_bedroom_bed', NULL, '床', 'cat_location_bedroom', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_bedroom_desk', NULL, '书桌', 'cat_location_bedroom', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_bedroom_nightstand', NULL, '床头柜', 'cat_location_bedroom', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |
          |-- 厨房 (一级)
          |('cat_location_kitchen', NULL, '厨房', 'cat_location_root', 1, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 厨房 (二级)
          |('cat_location_kitchen_upper_cabinets', NULL, '顶部橱柜', 'cat_location_kitchen', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_kitchen_fridge', NULL, '冰箱', 'cat_location_kitchen', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_kitchen_lower_cabinets', NULL, '下方橱柜', 'cat_location_kitchen', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_kitchen_sink', NULL, '洗菜池', 'cat_location_kitchen', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |
          |-- 卫生间 (一级)
          |('cat_location_bathroom', NULL, '卫生间', 'cat_location_root', 1, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 卫生间 (二级)
          |('cat_location_bathroom_toilet', NULL, '马桶', 'cat_location_bathroom', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_bathroom_sink', NULL, '洗手台', 'cat_location_bathroom', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_bathroom_shower', NULL, '淋浴间', 'cat_location_bathroom', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_bathroom_storage', NULL, '储物柜', 'cat_location_bathroom', 2, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |
          |-- 其他通用区域 (一级)
          |('cat_location_reading_room', NULL, '书房', 'cat_location_root', 1, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_balcony', NULL, '阳台', 'cat_location_root', 1, 4, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_location_storage', NULL, '储藏室', 'cat_location_root', 1, 4, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Storage-method categories (owner type 5) are a flat list: all six rows are level 1 under
      // 'cat_storage_root', with no children.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 存储方式 (一级)
          |('cat_storage_normal', NULL, '常温保存', 'cat_storage_root', 1, 5, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_storage_refrigerated', NULL, '冷藏', 'cat_storage_root', 1, 5, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_storage_frozen', NULL, '冷冻', 'cat_storage_root', 1, 5, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_storage_dry', NULL, '阴凉通风', 'cat_storage_root', 1, 5, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_storage_away_from_light', NULL, '避光保存', 'cat_storage_root', 1, 5, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_storage_no_care', NULL, '无要求', 'cat_storage_root', 1, 5, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Separate electronics tree with category_owner_type 2 under 'cat_elec_root', two levels
      // deep. Its ids use the cat_elec_ prefix, so they never conflict with the
      // cat_items_electronics rows.
      driver.execute(null, """
          |INSERT OR REPLACE INTO ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 一级分类
          |('cat_elec_phone', NULL, '手机', 'cat_elec_root', 1, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_elec_computer', NULL, '电脑', 'cat_elec_root', 1, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_elec_audio', NULL, '音频设备', 'cat_elec_root', 1, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_elec_photo', NULL, '摄影器材', 'cat_elec_root', 1, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 二级分类 - 手机
          |('cat_elec_phone_smart', NULL, '智能手机', 'cat_elec_phone', 2, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_elec_phone_accessory', NULL, '手机配件', 'cat_elec_phone', 2, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 二级分类 - 电脑
          |('cat_elec_computer_laptop', NULL, '笔记本电脑', 'cat_elec_computer', 2, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_elec_computer_desktop', NULL, '台式电脑', 'cat_elec_computer', 2, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 二级分类 - 音频设备
          |('cat_elec_audio_headphone', NULL, '耳机', 'cat_elec_audio', 2, 2, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_elec_audio_speaker', NULL, '音箱', 'cat_elec_audio', 2, 2, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Clothing tree with category_owner_type 1, inserted with OR IGNORE instead of OR REPLACE.
      // On the empty table create has just built, both forms insert every row. They differ only if
      // a category_id repeats: REPLACE deletes the earlier row and inserts a new one with a new
      // id, while IGNORE keeps the first row.
      driver.execute(null, """
          |INSERT OR IGNORE INTO ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 一级分类
          |('cat_cloth_men', NULL, '男装', 'cat_cloth_root', 1, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_cloth_women', NULL, '女装', 'cat_cloth_root', 1, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_cloth_kids', NULL, '童装', 'cat_cloth_root', 1, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_cloth_shoes', NULL, '鞋类', 'cat_cloth_root', 1, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 二级分类 - 男装
          |('cat_cloth_men_top', NULL, '上装', 'cat_cloth_men', 2, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_cloth_men_bottom', NULL, '下装', 'cat_cloth_men', 2, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_cloth_men_outer', NULL, '外套', 'cat_cloth_men', 2, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 二级分类 - 女装
          |('cat_cloth_women_dress', NULL, '连衣裙', 'cat_cloth_women', 2, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_cloth_women_top', NULL, '上装', 'cat_cloth_women', 2, 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_cloth_women_bottom', NULL, '下装', 'cat_cloth_women', 2, 1, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Dish tree with category_owner_type 3, also OR IGNORE, two levels under 'cat_dish_root'.
      driver.execute(null, """
          |INSERT OR IGNORE INTO ItemCategory (category_id, category_icon, name, parent_id, level, category_owner_type, created_at, updated_at) VALUES
          |-- 一级分类
          |('cat_dish_chinese', NULL, '中餐', 'cat_dish_root', 1, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_dish_western', NULL, '西餐', 'cat_dish_root', 1, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_dish_japanese', NULL, '日料', 'cat_dish_root', 1, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_dish_dessert', NULL, '甜点', 'cat_dish_root', 1, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 二级分类 - 中餐
          |('cat_dish_chinese_hot', NULL, '热菜', 'cat_dish_chinese', 2, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_dish_chinese_cold', NULL, '凉菜', 'cat_dish_chinese', 2, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_dish_chinese_soup', NULL, '汤羹', 'cat_dish_chinese', 2, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |-- 二级分类 - 西餐
          |('cat_dish_western_main', NULL, '主菜', 'cat_dish_western', 2, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_dish_western_salad', NULL, '沙拉', 'cat_dish_western', 2, 3, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('cat_dish_western_soup', NULL, '汤品', 'cat_dish_western', 2, 3, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Plain INSERT, so unlike the category seeds it would fail on any existing type_id or name.
      // On the freshly created table, all four rows go in with type_id 0 to 3, and type 0 is the
      // value Item.item_type_id falls back to.
      driver.execute(null, """
          |INSERT INTO ItemType (type_id, name, description, icon, created_at, updated_at) VALUES
          |(0, '通用物品', '默认类型物品', NULL, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(1, '衣服', '衣物类物品，如上衣、裤子、鞋子等', NULL, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(2, '电子产品', '电子设备，如手机、电脑、耳机等', NULL, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(3, '菜品', '自制菜品', NULL, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // attribute_template_id has no REFERENCES clause, so these links are stored whether or not
      // AttributeTemplate holds a matching template_id. Type 0 gets one default template.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemTypeAttribute (item_type_id, attribute_template_id, is_default, created_at, updated_at) VALUES
          |(0, 'tmpl_generic_open_expiry', 1, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Type 1 gets four default templates. OR REPLACE resolves conflicts on the (item_type_id,
      // attribute_template_id) unique index.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemTypeAttribute (item_type_id, attribute_template_id, is_default, created_at, updated_at) VALUES
          |(1, 'tmpl_generic_material', 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(1, 'tmpl_clothing_size', 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(1, 'tmpl_clothing_brand', 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(1, 'tmpl_clothing_fabric', 1, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Type 2 gets three default templates.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemTypeAttribute (item_type_id, attribute_template_id, is_default, created_at, updated_at) VALUES
          |(2, 'tmpl_generic_lifespan', 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(2, 'tmpl_electronic_brand', 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(2, 'tmpl_electronic_sn', 1, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Type 3 gets two default templates.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ItemTypeAttribute (item_type_id, attribute_template_id, is_default, created_at, updated_at) VALUES
          |(3, 'tmpl_food_ingredient', 1, (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |(3, 'tmpl_food_cooking_method', 1, (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Eight templates, all with is_default 1. OR REPLACE matches on the UNIQUE template_id. The
      // five expiry templates share reminder_type 0 and differ only in default_value, from '1' to
      // '30', which their descriptions read as days before expiry. The stock templates use types 1
      // and 3 with default values '1' and '20'.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  ReminderTemplate (template_id, reminder_type, name, is_default, default_value, description, created_at, updated_at) VALUES
          |-- 日期到期提醒 (reminder_type = 0)
          |('tmpl_reminder_expiry_1', 0, '到期前1天提醒', 1, '1', '在物品到期日的前一天发出提醒', (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('tmpl_reminder_expiry_3', 0, '到期前3天提醒', 1, '3', '在物品到期日的前3天发出提醒', (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('tmpl_reminder_expiry_7', 0, '到期前7天提醒', 1, '7', '在物品到期日的前7天发出提醒', (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('tmpl_reminder_expiry_15', 0, '到期前15天提醒', 1, '15', '在物品到期日的前15天发出提醒', (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |('tmpl_reminder_expiry_30', 0, '到期前30天提醒', 1, '30', '在物品到期日的前30天发出提醒', (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |
          |-- 库存数量提醒 (reminder_type = 1)
          |('tmpl_reminder_stock_low', 1, '库存低于阈值提醒', 1, '1', '当可使用数量低于阈值时发出提醒', (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |
          |-- 按照到期日期提醒 (reminder_type = 2) - 例如，新购入物品的检查提醒
          |('tmpl_reminder_arrival_check', 2, '每月1号提醒', 1, '', '在指定日期发出提醒', (strftime('%s', 'now')), (strftime('%s', 'now'))),
          |
          |-- 库存百分比提醒 (reminder_type = 3) - 例如，库存消耗到一半时提醒
          |('tmpl_reminder_stock_half', 3, '库存百分比提醒', 1, '20', '当可使用数量低于百分比阈值时发出提醒', (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Five tags. OR REPLACE can conflict on either UNIQUE column, tag_id or name. The -- remarks
      // after each row are SQL comments, not data.
      driver.execute(null, """
          |INSERT OR REPLACE INTO  Tag (tag_id, name, color, created_at, updated_at) VALUES
          |('tag_important', '重要', '#FF5252', (strftime('%s', 'now')), (strftime('%s', 'now'))), -- 红色
          |('tag_common', '常用', '#FFD740', (strftime('%s', 'now')), (strftime('%s', 'now'))),   -- 黄色/琥珀色
          |('tag_favorite', '收藏', '#69F0AE', (strftime('%s', 'now')), (strftime('%s', 'now'))), -- 绿色
          |('tag_virtual', '虚拟物品', '#29B6F6', (strftime('%s', 'now')), (strftime('%s', 'now'))),  -- 蓝色
          |('tag_clean', '定期清洁', '#E040FB', (strftime('%s', 'now')), (strftime('%s', 'now')))
          """.trimMargin(), 0)
      // Reached only when every execute above has returned; create returns no count or other data.
      return QueryResult.Unit
    }

    // Runs every step whose threshold T meets oldVersion <= T < newVersion, in ascending T order,
    // so a database at any earlier version replays exactly the steps it lacks. Example: oldVersion
    // 1090505, newVersion 2000701 runs the steps for 1090505, 1090506, 2000600 and 2000700 and
    // skips 1090502 to 1090504. No transaction is opened here.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Earliest step. It creates ReminderSetting, Item, UsageRecord and ItemCategory in their
      // layout at that point, and later steps reshape Item and add columns to UsageRecord and
      // ItemCategory. These are plain CREATE TABLE statements, so they require that none of the
      // four tables exists yet.
      if (oldVersion <= 1090502 && newVersion > 1090502) {
        driver.execute(null, """
            |CREATE TABLE ReminderSetting (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
            |    reminder_set_id TEXT NOT NULL UNIQUE,                  -- 全局唯一标识符 (UUID)
            |    item_id TEXT NOT NULL,                                -- 关联 Item ID
            |    item_attribute_id TEXT,                               -- 关联 ItemAttribute ID (可选)
            |    reminder_template_id TEXT NOT NULL,                   -- 关联 ReminderTemplate ID
            |
            |    -- 提醒配置
            |    is_enabled INTEGER NOT NULL DEFAULT 1,                -- 是否启用 (0:否, 1:是)
            |    custom_value TEXT,                                    -- 自定义提醒值 (覆盖模板的默认值)
            |    reminder_hour INTEGER DEFAULT 9,                      -- 提醒小时 (0-23)
            |    reminder_minute INTEGER DEFAULT 0,                    -- 提醒分钟 (0-59)
            |    reminder_days TEXT,                                   -- 提醒天数配置 (JSON数组，如 [1,3,7])
            |
            |    -- 提醒触发条件
            |    trigger_condition_type INTEGER DEFAULT 0,             -- 触发条件类型 (0:基于日期, 1:基于数量, 2:基于属性)
            |    trigger_field TEXT,                                   -- 触发字段名 (如 expiration_date, quantity_used)
            |    trigger_operator TEXT,                                -- 触发操作符 (如 "<", ">", "=", ">=")
            |    trigger_threshold TEXT,                               -- 触发阈值
            |
            |    -- 日历事件关联
            |    calendar_event_ids TEXT,                              -- 关联的日历事件ID列表 (JSON数组)
            |
            |    -- 状态跟踪
            |    last_triggered_at INTEGER,                            -- 上次触发时间戳
            |    next_trigger_at INTEGER,                              -- 下次触发时间戳
            |
            |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
            |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))  -- 更新时间戳
            |)
            """.trimMargin(), 0)
        // Item at this step has neither use_record_type nor reminder_disabled; steps 1090504 and
        // 2000700 add them.
        driver.execute(null, """
            |CREATE TABLE Item (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,          -- 数据库自增主键
            |    item_id TEXT NOT NULL UNIQUE,                          -- 全局唯一标识符 (UUID)，用于跨设备同步
            |    name TEXT NOT NULL,                                    -- 物品名称
            |    barcode TEXT,                                          -- 条形码 (可选)
            |    batch_number TEXT,                                     -- 批次号
            |
            |    item_type_id INTEGER NOT NULL DEFAULT 0,               -- 关联 ItemType ID (默认0，通用物品)
            |    category_id TEXT,                                      -- 关联 ItemCategory (物品分类 ID)
            |    location_id TEXT,                                      -- 关联 ItemCategory (位置分类 ID)
            |    storage_method_id TEXT,                               -- 关联 ItemCategory (存储方式分类 ID)
            |
            |    purchase_date INTEGER,                                -- 购买日期 (Unix 时间戳)
            |    expiration_date INTEGER,                              -- 到期日期 (Unix 时间戳) - 核心字段，用于提醒和排序
            |    open_date INTEGER,                                    -- 开封日期 (Unix 时间戳) - 核心字段，用于提醒和排序
            |    shelf_life_hours REAL,                              -- 保质期-小时（为空表示未知或不适用）
            |    production_date INTEGER,                                -- 生产日期 (Unix 时间戳)，与保质期推算到期日期
            |
            |    product_image TEXT,                                   -- 物品图片(相对路径)
            |    location_photo_path TEXT,                             -- 位置照片相对路径(只支持 一张图片)
            |
            |    quantity INTEGER NOT NULL DEFAULT 1,                   -- 总库存数量 (不支持小数)
            |    quantity_unit TEXT,                                   -- 数量单位 (如 kg, pieces)
            |    min_quantity_threshold REAL,                          -- 最低库存阈值，用于提醒补货
            |    usage_unit TEXT,                                      -- 用量单位（如 g, ml, 片），与 quantity_unit 可不同
            |    quantity_used REAL DEFAULT 0.0,                         -- 已使用量，会根据单位换算成最小单位，比如千克会算成克进行存储
            |    unit_conversion_rate REAL DEFAULT 0.0,                  -- 单位换算率：quantity_unit -> usage_unit 的倍数
            |
            |    price REAL DEFAULT 0.0,                               -- 价格 (根据 price_type 解释)
            |    price_type INTEGER NOT NULL DEFAULT 0,                -- 价格类型 ( 0: 总价 for item/batch  1: 单价 per unit,)
            |    currency TEXT DEFAULT 'CNY',                          -- 货币单位
            |
            |    status INTEGER NOT NULL DEFAULT 0,                    -- 状态 (如 待使用, 使用中, 已用完, 已过期, 已丢弃)
            |    description TEXT,                                     -- 备注/描述
            |
            |    is_template INTEGER NOT NULL DEFAULT 0,               -- 是否为模板 (0: 否, 1: 是)
            |    parent_item_id TEXT,                                  -- 关联 Item (模板来源 或 入库来源)
            |
            |    sync_id TEXT,                                         -- 同步唯一ID (用于多端同步)
            |    last_synced_at INTEGER,                               -- 上次同步时间戳
            |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
            |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间戳
            |    archived INTEGER NOT NULL DEFAULT 0,                  -- 归档状态 (0:未归档, 1:已归档)
            |    archived_at INTEGER                                   -- 归档时间戳
            |)
            """.trimMargin(), 0)
        // UsageRecord at this step has no order_id; step 1090506 adds it.
        driver.execute(null, """
            |CREATE TABLE UsageRecord (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
            |    record_id TEXT NOT NULL UNIQUE,                        -- 全局唯一标识符 (UUID)
            |    item_id TEXT NOT NULL,                                -- 关联 Item ID
            |    used_quantity REAL,                                   -- 使用数量 (可以为负，代表归还/增加库存)
            |    quantity_unit TEXT,                                   -- 使用数量单位 (冗余存储，便于查询)
            |    usage_type TEXT NOT NULL DEFAULT 'CONSUMPTION',       -- 使用类型 (如 'CONSUMPTION', 'USAGE_EVENT', 'CLEANING')
            |    usage_details TEXT,                                   -- 使用详情 (JSON 或文本)
            |    usage_date INTEGER NOT NULL,                          -- 使用日期 (Unix 时间戳)
            |    related_attribute_id TEXT,                            -- 关联的 ItemAttribute ID (如记录了某次清理)
            |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
            |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间戳
            |    archived INTEGER NOT NULL DEFAULT 0,                  -- 归档状态 (0:未归档, 1:已归档)
            |    archived_at INTEGER                                   -- 归档时间戳
            |)
            """.trimMargin(), 0)
        // ItemCategory at this step has no sort_order; step 2000600 adds it.
        driver.execute(null, """
            |CREATE TABLE ItemCategory (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,         -- 数据库自增主键
            |    category_id TEXT NOT NULL UNIQUE,                      -- 全局唯一标识符 (UUID)
            |    category_icon TEXT,                                    -- 图标 (相对路径)
            |    name TEXT NOT NULL,                                    -- 分类名称
            |    parent_id TEXT,                                        -- 父分类ID (自关联)
            |    level INTEGER NOT NULL DEFAULT 1,                      -- 分类层级
            |    category_owner_type INTEGER NOT NULL DEFAULT 0,        -- 分类归属 (0:物品分类, 1:电子产品，2:衣服分类，3:菜品分类 4:位置分类, 5:存储方式分类)
            |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
            |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))  -- 更新时间戳
            |)
            """.trimMargin(), 0)
      }
      // Rebuilds Item by copying: create Item_temp, copy every row, drop Item, rename. The copy
      // passes unit_conversion_rate through CAST(... AS REAL), so integer values such as 1000
      // become 1000.0 and numeric text such as '2.5' becomes 2.5.
      if (oldVersion <= 1090503 && newVersion > 1090503) {
        driver.execute(null, """
            |CREATE TABLE Item_temp (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,          -- 数据库自增主键
            |    item_id TEXT NOT NULL UNIQUE,                          -- 全局唯一标识符 (UUID)，用于跨设备同步
            |    name TEXT NOT NULL,                                    -- 物品名称
            |    barcode TEXT,                                          -- 条形码 (可选)
            |    batch_number TEXT,                                     -- 批次号
            |
            |    item_type_id INTEGER NOT NULL DEFAULT 0,               -- 关联 ItemType ID (默认0，通用物品)
            |    category_id TEXT,                                      -- 关联 ItemCategory (物品分类 ID)
            |    location_id TEXT,                                      -- 关联 ItemCategory (位置分类 ID)
            |    storage_method_id TEXT,                               -- 关联 ItemCategory (存储方式分类 ID)
            |
            |    purchase_date INTEGER,                                -- 购买日期 (Unix 时间戳)
            |    expiration_date INTEGER,                              -- 到期日期 (Unix 时间戳) - 核心字段，用于提醒和排序
            |    open_date INTEGER,                                    -- 开封日期 (Unix 时间戳) - 核心字段，用于提醒和排序
            |    shelf_life_hours REAL,                              -- 保质期-小时（为空表示未知或不适用）
            |    production_date INTEGER,                                -- 生产日期 (Unix 时间戳)，与保质期推算到期日期
            |
            |    product_image TEXT,                                   -- 物品图片(相对路径)
            |    location_photo_path TEXT,                             -- 位置照片相对路径(只支持 一张图片)
            |
            |    quantity INTEGER NOT NULL DEFAULT 1,                   -- 总库存数量 (不支持小数)
            |    quantity_unit TEXT,                                   -- 数量单位 (如 kg, pieces)
            |    min_quantity_threshold REAL,                          -- 最低库存阈值，用于提醒补货
            |    usage_unit TEXT,                                      -- 用量单位（如 g, ml, 片），与 quantity_unit 可不同
            |    quantity_used REAL DEFAULT 0.0,                         -- 已使用量，会根据单位换算成最小单位，比如千克会算成克进行存储
            |    unit_conversion_rate REAL DEFAULT 0.0,                  -- 单位换算率：quantity_unit -> usage_unit 的倍数
            |
            |    price REAL DEFAULT 0.0,                               -- 价格 (根据 price_type 解释)
            |    price_type INTEGER NOT NULL DEFAULT 0,                -- 价格类型 ( 0: 总价 for item/batch  1: 单价 per unit,)
            |    currency TEXT DEFAULT 'CNY',                          -- 货币单位
            |
            |    status INTEGER NOT NULL DEFAULT 0,                    -- 状态 (如 待使用, 使用中, 已用完, 已过期, 已丢弃)
            |    description TEXT,                                     -- 备注/描述
            |
            |    is_template INTEGER NOT NULL DEFAULT 0,               -- 是否为模板 (0: 否, 1: 是)
            |    parent_item_id TEXT,                                  -- 关联 Item (模板来源 或 入库来源)
            |
            |    sync_id TEXT,                                         -- 同步唯一ID (用于多端同步)
            |    last_synced_at INTEGER,                               -- 上次同步时间戳
            |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
            |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间戳
            |    archived INTEGER NOT NULL DEFAULT 0,                  -- 归档状态 (0:未归档, 1:已归档)
            |    archived_at INTEGER                                   -- 归档时间戳
            |)
            """.trimMargin(), 0)
        // Columns are named on both sides, so the copy does not depend on the old table's column
        // order. Copying id keeps each row's local number, and item_id, the key other tables use,
        // is copied unchanged.
        driver.execute(null, """
            |INSERT OR REPLACE INTO Item_temp (
            |    id, item_id, name, barcode, batch_number, item_type_id, category_id,
            |    location_id, storage_method_id, purchase_date, expiration_date, open_date,
            |    shelf_life_hours, production_date, product_image, location_photo_path,
            |    quantity, quantity_unit, min_quantity_threshold, usage_unit, quantity_used,
            |    unit_conversion_rate,
            |    price, price_type, currency, status, description, is_template,
            |    parent_item_id, sync_id, last_synced_at, created_at, updated_at,
            |    archived, archived_at
            |)
            |SELECT
            |    id, item_id, name, barcode, batch_number, item_type_id, category_id,
            |    location_id, storage_method_id, purchase_date, expiration_date, open_date,
            |    shelf_life_hours, production_date, product_image, location_photo_path,
            |    quantity, quantity_unit, min_quantity_threshold, usage_unit, quantity_used,
            |    CAST(unit_conversion_rate AS REAL),  -- 明确类型转换
            |    price, price_type, currency, status, description, is_template,
            |    parent_item_id, sync_id, last_synced_at, created_at, updated_at,
            |    archived, archived_at
            |FROM Item
            """.trimMargin(), 0)
        // DROP TABLE also drops every index on Item, which is why the index statements after the
        // rename rebuild them. The drop must come before the rename because the name Item has to
        // be free.
        driver.execute(null, """DROP TABLE Item""", 0)
        driver.execute(null, """ALTER TABLE Item_temp RENAME TO Item""",
            0)
        // These rebuild the Item indexes under the same names and columns create uses. They run
        // after the rename, so they attach to the new Item.
        driver.execute(null, """CREATE INDEX idx_item_id ON Item(item_id)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_barcode ON Item(barcode)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_batch ON Item(batch_number)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_type ON Item(item_type_id)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_category ON Item(category_id)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_location ON Item(location_id)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_storage_method ON Item(storage_method_id)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_expiration ON Item(expiration_date)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_status ON Item(status)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_parent ON Item(parent_item_id)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_sync ON Item(sync_id)""",
            0)
        driver.execute(null, """CREATE INDEX idx_item_archived ON Item(archived)""",
            0)
      }
      // A second copy-and-rename rebuild, this time to add use_record_type right after
      // unit_conversion_rate. ADD COLUMN can only append at the end, so the rebuild is what gives
      // a migrated Item the same column position create uses.
      if (oldVersion <= 1090504 && newVersion > 1090504) {
        driver.execute(null, """
            |CREATE TABLE Item_temp2 (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,          -- 数据库自增主键
            |    item_id TEXT NOT NULL UNIQUE,                          -- 全局唯一标识符 (UUID)，用于跨设备同步
            |    name TEXT NOT NULL,                                    -- 物品名称
            |    barcode TEXT,                                          -- 条形码 (可选)
            |    batch_number TEXT,                                     -- 批次号
            |
            |    item_type_id INTEGER NOT NULL DEFAULT 0,               -- 关联 ItemType ID (默认0，通用物品)
            |    category_id TEXT,                                      -- 关联 ItemCategory (物品分类 ID)
            |    location_id TEXT,                                      -- 关联 ItemCategory (位置分类 ID)
            |    storage_method_id TEXT,                               -- 关联 ItemCategory (存储方式分类 ID)
            |
            |    purchase_date INTEGER,                                -- 购买日期 (Unix 时间戳)
            |    expiration_date INTEGER,                              -- 到期日期 (Unix 时间戳) - 核心字段，用于提醒和排序
            |    open_date INTEGER,                                    -- 开封日期 (Unix 时间戳) - 核心字段，用于提醒和排序
            |    shelf_life_hours REAL,                              -- 保质期-小时（为空表示未知或不适用）
            |    production_date INTEGER,                                -- 生产日期 (Unix 时间戳)，与保质期推算到期日期
            |
            |    product_image TEXT,                                   -- 物品图片(相对路径)
            |    location_photo_path TEXT,                             -- 位置照片相对路径(只支持 一张图片)
            |
            |    quantity INTEGER NOT NULL DEFAULT 1,                   -- 总库存数量 (不支持小数)
            |    quantity_unit TEXT,                                   -- 数量单位 (如 kg, pieces)
            |    min_quantity_threshold REAL,                          -- 最低库存阈值，用于提醒补货
            |    usage_unit TEXT,                                      -- 用量单位（如 g, ml, 片），与 quantity_unit 可不同
            |    quantity_used REAL DEFAULT 0.0,                         -- 已使用量，会根据单位换算成最小单位，比如千克会算成克进行存储
            |    unit_conversion_rate REAL DEFAULT 0.0,                  -- 单位换算率：quantity_unit -> usage_unit 的倍数
            |    use_record_type INTEGER NOT NULL DEFAULT 0,           -- 新增字段：物品使用类型
            |
            |    price REAL DEFAULT 0.0,                               -- 价格 (根据 price_type 解释)
            |    price_type INTEGER NOT NULL DEFAULT 0,                -- 价格类型 ( 0: 总价 for item/batch  1: 单价 per unit,)
            |    currency TEXT DEFAULT 'CNY',                          -- 货币单位
            |
            |    status INTEGER NOT NULL DEFAULT 0,                    -- 状态 (如 待使用, 使用中, 已用完, 已过期, 已丢弃)
            |    description TEXT,                                     -- 备注/描述
            |
            |    is_template INTEGER NOT NULL DEFAULT 0,               -- 是否为模板 (0: 否, 1: 是)
            |    parent_item_id TEXT,                                  -- 关联 Item (模板来源 或 入库来源)
            |
            |    sync_id TEXT,                                         -- 同步唯一ID (用于多端同步)
            |    last_synced_at INTEGER,                               -- 上次同步时间戳
            |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 创建时间戳
            |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), -- 更新时间戳
            |    archived INTEGER NOT NULL DEFAULT 0,                  -- 归档状态 (0:未归档, 1:已归档)
            |    archived_at INTEGER                                   -- 归档时间戳
            |)
            """.trimMargin(), 0)
        // The literal 0 sits in the SELECT at the same position use_record_type has in the insert
        // column list, so every copied row gets 0, the column default. The other values line up
        // one to one.
        driver.execute(null, """
            |INSERT OR REPLACE INTO Item_temp2 (
            |    id, item_id, name, barcode, batch_number, item_type_id, category_id,
            |    location_id, storage_method_id, purchase_date, expiration_date, open_date,
            |    shelf_life_hours, production_date, product_image, location_photo_path,
            |    quantity, quantity_unit, min_quantity_threshold, usage_unit, quantity_used,
            |    unit_conversion_rate, use_record_type,
            |    price, price_type, currency, status, description, is_template,
            |    parent_item_id, sync_id, last_synced_at, created_at, updated_at,
            |    archived, archived_at
            |)
            |SELECT
            |    id, item_id, name, barcode, batch_number, item_type_id, category_id,
            |    location_id, storage_method_id, purchase_date, expiration_date, open_date,
            |    shelf_life_hours, production_date, product_image, location_photo_path,
            |    quantity, quantity_unit, min_quantity_threshold, usage_unit, quantity_used,
            |    CAST(unit_conversion_rate AS REAL),
            |    0,
            |    price, price_type, currency, status, description, is_template,
            |    parent_item_id, sync_id, last_synced_at, created_at, updated_at,
            |    archived, archived_at
            |FROM Item
            """.trimMargin(), 0)
        // Item must be dropped before Item_temp2 can take its name.
        driver.execute(null, """DROP TABLE Item""", 0)
        driver.execute(null, """ALTER TABLE Item_temp2 RENAME TO Item""",
            0)
      }
      // Adds the chat tables with the same columns create uses. Plain CREATE TABLE, so neither
      // table may already exist.
      if (oldVersion <= 1090505 && newVersion > 1090505) {
        driver.execute(null, """
            |CREATE TABLE ChatSession (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    session_id TEXT NOT NULL UNIQUE,
            |    title TEXT,
            |    last_mode TEXT NOT NULL,            -- "QUERY" | "ENTRY" | "USAGE"
            |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
            |    updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE ChatMessage (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    message_id TEXT NOT NULL UNIQUE,
            |    session_id TEXT NOT NULL,
            |    role TEXT NOT NULL,                 -- "user" | "assistant" | "system"
            |    mode TEXT NOT NULL,                 -- "QUERY" | "ENTRY" | "USAGE"
            |    content TEXT NOT NULL,              -- 文本消息
            |    json_payload TEXT,                  -- 结构化结果JSON（如查询结果、识别出来的items等）
            |    is_error INTEGER NOT NULL DEFAULT 0,
            |    created_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))
            |)
            """.trimMargin(), 0)
      }
      // ADD COLUMN order_id has no default, so every existing UsageRecord row reads NULL there.
      // The three dish tables are then created from scratch.
      if (oldVersion <= 1090506 && newVersion > 1090506) {
        driver.execute(null, """ALTER TABLE UsageRecord ADD COLUMN order_id TEXT""",
            0)
        driver.execute(null, """
            |CREATE TABLE DishCartItem (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    cart_item_id TEXT NOT NULL UNIQUE,
            |    item_id TEXT NOT NULL,
            |    quantity INTEGER NOT NULL DEFAULT 1,
            |    added_at INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE DishOrder (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    order_id TEXT NOT NULL UNIQUE,
            |    total_amount REAL NOT NULL,
            |    total_quantity INTEGER NOT NULL,
            |    created_at INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE DishOrderItem (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    order_item_id TEXT NOT NULL UNIQUE,
            |    order_id TEXT NOT NULL,
            |    item_id TEXT NOT NULL,
            |    quantity INTEGER NOT NULL,
            |    unit_price REAL NOT NULL,
            |    subtotal REAL NOT NULL
            |)
            """.trimMargin(), 0)
      }
      // SQLite allows ADD COLUMN ... NOT NULL only with a non-null default, so existing categories
      // read sort_order 0, the same value every seeded category gets in create.
      if (oldVersion <= 2000600 && newVersion > 2000600) {
        driver.execute(null,
            "ALTER TABLE ItemCategory ADD COLUMN sort_order INTEGER NOT NULL DEFAULT 0", 0)
      }
      // Same pattern for Item: every existing row reads reminder_disabled 0. This is the highest
      // threshold, which is why version must stay above 2000700.
      if (oldVersion <= 2000700 && newVersion > 2000700) {
        driver.execute(null,
            "ALTER TABLE Item ADD COLUMN reminder_disabled INTEGER NOT NULL DEFAULT 0", 0)
      }
      // Reached after all matching steps; returns no data.
      return QueryResult.Unit
    }

    // Splits the upgrade at AfterVersion callbacks. For each callback kept, in ascending
    // afterVersion order, migrateInternal runs from the current version to afterVersion + 1, and
    // then the callback's block runs. Example: old 1090504, new 2000701, one callback at 2000600.
    // The first pass, 1090504 to 2000601, runs steps 1090504, 1090505, 1090506 and 2000600; the
    // block runs; then the pass 2000601 to 2000701 runs step 2000700.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Holds where the schema stands between passes. Starting at oldVersion makes the first pass
      // cover every step below the first callback.
      var lastVersion = oldVersion
      // Callbacks with afterVersion below oldVersion, or at or above newVersion, are dropped and
      // never run. sortedBy is stable, so two callbacks at the same afterVersion keep their given
      // order. The second one's pass runs from afterVersion + 1 to afterVersion + 1 and applies no
      // steps.
      callbacks.filter{ it.afterVersion in oldVersion..newVersion -1}.sortedBy{ it.afterVersion}.forEach{callback ->
        migrateInternal(driver, lastVersion, callback.afterVersion+1)
        // The block sees a schema that has every step with threshold up to afterVersion and none
        // above it.
        callback.block(driver)
        // The next pass starts where this callback left the schema, so no step is applied twice.
        lastVersion = callback.afterVersion + 1
      }
      // Runs the steps after the last callback. With no callbacks this is the only pass, from
      // oldVersion to newVersion. If the last callback sat at newVersion - 1, lastVersion already
      // equals newVersion and nothing more runs.
      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion)
      }

      return QueryResult.Unit
    }
  }
}

/**
 * Generated entry points used by Database.Schema and Database(driver).
 */
internal val KClass<Database>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = DatabaseImpl.Schema

/**
 * Each call builds a new DatabaseImpl, with its own set of query objects, over the given driver;
 * the driver is neither created nor closed here.
 */
internal fun KClass<Database>.newInstance(driver: SqlDriver): Database = DatabaseImpl(driver)
