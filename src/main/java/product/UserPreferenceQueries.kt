/*
 * Stores preferences as rows of key, text value and type. selectByKey reads one key as a Query
 * that listens on UserPreference, and insertOrReplace and deleteByKey change rows and then notify
 * that query.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class UserPreferenceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> selectByKey(key: String, mapper: (
    key: String,
    value_: String,
    type: String,
  ) -> T): Query<T> = SelectByKeyQuery(key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * Names the lambda's first argument key_ because key is already the function's parameter.
   */
  public fun selectByKey(key: String): Query<UserPreference> = selectByKey(key) { key_, value_,
      type ->
    UserPreference(
      key_,
      value_,
      type
    )
  }

  /**
   * All three values are non-null Strings. OR REPLACE drops any row that clashes on a unique or
   * primary key before inserting.
   */
  public fun insertOrReplace(
    key: String,
    value_: String,
    type: String,
  ): QueryResult<Long> {
    val result = driver.execute(667668324,
        "INSERT OR REPLACE INTO UserPreference (key, value, type) VALUES (?, ?, ?)", 3) {
          bindString(0, key)
          bindString(1, value_)
          bindString(2, type)
        }
    notifyQueries(667668324) { emit ->
      emit("UserPreference")
    }
    return result
  }

  /**
   * Deleting a key that is absent changes 0 rows, but listeners are still notified.
   */
  public fun deleteByKey(key: String): QueryResult<Long> {
    val result = driver.execute(755946601, "DELETE FROM UserPreference WHERE key = ?", 1) {
          bindString(0, key)
        }
    notifyQueries(755946601) { emit ->
      emit("UserPreference")
    }
    return result
  }

  public inner class SelectByKeyQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserPreference", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserPreference", listener = listener)
    }

    /**
     * All three columns are read with !!, so a NULL in any of them throws while mapping.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2093223864,
        "SELECT UserPreference.key, UserPreference.value, UserPreference.type FROM UserPreference WHERE key = ?",
        mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "userPreference.sq:selectByKey"
  }
}
