/*
 * Runs SQL against the ChatMessage table through a SqlDriver: an upsert, a delete by session, and
 * a select by session that returns a live Query. Both writes call notifyQueries for ChatMessage
 * after running. The select query registers its listeners on that same table name, so open queries
 * are told to re-run when messages change. Reads map cursor columns by position into a caller's
 * mapper or into ChatMessage.
 */
package product

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Chat_messageQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * With INSERT OR REPLACE, a row that clashes with a uniqueness constraint is deleted before the
   * new row goes in. The same identifier keys both the statement and its notification.
   */
  public fun insertMessage(
    message_id: String,
    session_id: String,
    role: String,
    mode: String,
    content: String,
    json_payload: String?,
    is_error: Long,
    created_at: Long,
  ): QueryResult<Long> = driver.execute(-1916343371,
      """
      |INSERT OR REPLACE INTO ChatMessage (
      |    message_id, session_id, role, mode, content, json_payload, is_error, created_at
      |) VALUES (
      |    ?, ?, ?, ?, ?, ?, ?, ?
      |)
      """.trimMargin(), 8) {
        bindString(0, message_id)
        bindString(1, session_id)
        bindString(2, role)
        bindString(3, mode)
        bindString(4, content)
        // bindString accepts null here, so a missing json_payload is stored as SQL NULL.
        bindString(5, json_payload)
        bindLong(6, is_error)
        bindLong(7, created_at)
      }.also {
        notifyQueries(-1916343371) { emit ->
          emit("ChatMessage")
        }
      }

  public fun deleteMessagesBySessionId(session_id: String): QueryResult<Long> = driver.execute(-152838838,
      "DELETE FROM ChatMessage WHERE session_id = ?", 1) {
        bindString(0, session_id)
      }.also {
        notifyQueries(-152838838) { emit ->
          emit("ChatMessage")
        }
      }

  /**
   * Columns are read by index in the SELECT order, and every column except json_payload is forced
   * non-null with !!, so a NULL in any of them throws.
   */
  public fun <T : Any> getMessagesBySessionId(session_id: String, mapper: (
    id: Long,
    message_id: String,
    session_id: String,
    role: String,
    mode: String,
    content: String,
    json_payload: String?,
    is_error: Long,
    created_at: Long,
  ) -> T): Query<T> = GetMessagesBySessionIdQuery(session_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  public fun getMessagesBySessionId(session_id: String): Query<ChatMessage> = getMessagesBySessionId(session_id) { id, message_id, session_id_, role, mode, content, json_payload, is_error, created_at ->
    ChatMessage(
      id,
      message_id,
      session_id_,
      role,
      mode,
      content,
      json_payload,
      is_error,
      created_at
    )
  }

  public inner class GetMessagesBySessionIdQuery<out T : Any>(
    public val session_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners attach to the ChatMessage table name, matching what the two writes emit.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ChatMessage", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ChatMessage", listener = listener)
    }

    /**
     * Rows come back with the lowest id first. The query runs anew, binding the stored session_id,
     * each time execute is called.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1301601583,
    "SELECT ChatMessage.id, ChatMessage.message_id, ChatMessage.session_id, ChatMessage.role, ChatMessage.mode, ChatMessage.content, ChatMessage.json_payload, ChatMessage.is_error, ChatMessage.created_at FROM ChatMessage WHERE session_id = ? ORDER BY id ASC",
    mapper, 1) {
      bindString(0, session_id)
    }

    override fun toString(): String = "chat_message.sq:getMessagesBySessionId"
  }
}
