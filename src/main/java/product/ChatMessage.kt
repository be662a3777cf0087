/*
 * Row type built by getMessagesBySessionId; only json_payload may be null, and is_error is a Long.
 */
package product

data class ChatMessage(
    val id: Long,
    val message_id: String,
    val session_id: String,
    val role: String,
    val mode: String,
    val content: String,
    val json_payload: String?,
    val is_error: Long,
    val created_at: Long
)
