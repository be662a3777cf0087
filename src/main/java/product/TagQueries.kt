/*
 * Writes Tag rows: insertTag binds the five columns in INSERT order, with a null color stored as
 * NULL, then notifies listeners on the Tag table. It returns the driver's count of changed rows.
 */
package product

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

public class TagQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun insertTag(
    tag_id: String,
    name: String,
    color: String?,
    created_at: Long,
    updated_at: Long,
  ): QueryResult<Long> {
    // tag_id and name are UNIQUE; a clash on either replaces the old row.
    val result = driver.execute(1836860889, """
        |INSERT OR REPLACE INTO Tag (tag_id, name, color, created_at, updated_at)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, tag_id)
          bindString(1, name)
          bindString(2, color)
          bindLong(3, created_at)
          bindLong(4, updated_at)
        }
    notifyQueries(1836860889) { emit ->
      emit("Tag")
    }
    return result
  }
}
