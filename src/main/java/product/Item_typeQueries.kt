/*
 * Gives access to the ItemType table. getAllItemTypes returns a Query over every row, archived
 * ones included, that re-runs when ItemType changes. insertItemType writes a row and notifies
 * those listeners.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

public class Item_typeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns 3, 4 and 8 (description, icon, archived_at) may be NULL. The others are read with !!,
   * so a NULL there throws while mapping. archived stays a Long flag, not a Boolean.
   */
  public fun <T : Any> getAllItemTypes(mapper: (
    id: Long,
    type_id: Long,
    name: String,
    description: String?,
    icon: String?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ) -> T): Query<T> = Query(2045681639, arrayOf("ItemType"), driver, "item_type.sq",
      "getAllItemTypes",
      "SELECT ItemType.id, ItemType.type_id, ItemType.name, ItemType.description, ItemType.icon, ItemType.created_at, ItemType.updated_at, ItemType.archived, ItemType.archived_at FROM ItemType") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)
    )
  }

  public fun getAllItemTypes(): Query<ItemType> = getAllItemTypes { id, type_id, name,
      description, icon, created_at, updated_at, archived, archived_at ->
    ItemType(
      id,
      type_id,
      name,
      description,
      icon,
      created_at,
      updated_at,
      archived,
      archived_at
    )
  }

  public fun insertItemType(
    type_id: Long,
    name: String,
    description: String?,
    icon: String?,
    created_at: Long,
    updated_at: Long,
    archived: Long,
    archived_at: Long?,
  ): QueryResult<Long> {
    // type_id and name are UNIQUE; a clash on either replaces the old row.
    val result = driver.execute(-915403686, """
        |INSERT OR REPLACE INTO ItemType (type_id, name, description, icon, created_at, updated_at, archived, archived_at)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          // type_id is bound as a Long. A null description, icon or archived_at is bound as SQL
          // NULL.
          bindLong(0, type_id)
          bindString(1, name)
          bindString(2, description)
          bindString(3, icon)
          bindLong(4, created_at)
          bindLong(5, updated_at)
          bindLong(6, archived)
          bindLong(7, archived_at)
        }
    // Notifies listeners of ItemType, such as the getAllItemTypes query, after the write.
    notifyQueries(-915403686) { emit ->
      emit("ItemType")
    }
    return result
  }
}
