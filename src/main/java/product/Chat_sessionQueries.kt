/*
 * Reads and writes rows of the ChatSession table through a SqlDriver. getLastSession returns a
 * Query that re-runs when ChatSession listeners are told of a change. Each write executes its SQL
 * and then calls notifyQueries with that table name, so a live getLastSession result refreshes
 * after insertSession or updateSessionMode.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Chat_sessionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Sorts by updated_at descending and keeps one row, so the most recently touched session wins,
   * and an empty table yields no row. Cursor indexes 0 to 5 follow the SELECT column order. Only
   * title may be null, so a NULL in any other column throws at its !! check.
   */
  public fun <T : Any> getLastSession(mapper: (
    id: Long,
    session_id: String,
    title: String?,
    last_mode: String,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = Query(-1372675342, arrayOf("ChatSession"), driver, "chat_session.sq",
      "getLastSession",
      "SELECT ChatSession.id, ChatSession.session_id, ChatSession.title, ChatSession.last_mode, ChatSession.created_at, ChatSession.updated_at FROM ChatSession ORDER BY updated_at DESC LIMIT 1") {
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!
    )
  }

  public fun getLastSession(): Query<ChatSession> = getLastSession { id, session_id, title,
      last_mode, created_at, updated_at ->
    ChatSession(
      id,
      session_id,
      title,
      last_mode,
      created_at,
      updated_at
    )
  }

  public fun insertSession(
    session_id: String,
    title: String?,
    last_mode: String,
    created_at: Long,
    updated_at: Long,
  ): QueryResult<Long> {
    // The id is bound as NULL so SQLite assigns one. Under OR REPLACE, a row that breaks a
    // uniqueness constraint is deleted and the new row is inserted in its place.
    val result = driver.execute(1186495381, """
        |INSERT OR REPLACE INTO ChatSession (
        |   id, session_id, title, last_mode, created_at, updated_at
        |) VALUES (
        |    NULL,?, ?, ?, ?, ?
        | )
        """.trimMargin(), 5) {
          bindString(0, session_id)
          bindString(1, title)
          bindString(2, last_mode)
          bindLong(3, created_at)
          bindLong(4, updated_at)
        }
    notifyQueries(1186495381) { emit ->
      emit("ChatSession")
    }
    return result
  }

  public fun updateSessionMode(
    last_mode: String,
    updated_at: Long,
    session_id: String,
  ): QueryResult<Long> {
    // A session_id that matches no row changes nothing, but listeners are still notified.
    val result = driver.execute(566261448, """
        |UPDATE ChatSession SET last_mode = ?, updated_at = ? WHERE session_id = ?
        """.trimMargin(), 3) {
          bindString(0, last_mode)
          bindLong(1, updated_at)
          bindString(2, session_id)
        }
    notifyQueries(566261448) { emit ->
      emit("ChatSession")
    }
    return result
  }
}
