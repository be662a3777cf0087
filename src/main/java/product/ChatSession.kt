/*
 * Holds one chat session record; only title may be null.
 */
package product

data class ChatSession(
    val id: Long,
    val session_id: String,
    val title: String?,
    val last_mode: String,
    val created_at: Long,
    val updated_at: Long
)
