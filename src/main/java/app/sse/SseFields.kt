/*
 * Holds the raw fields of one server-sent event; toString renders them through eventToString.
 */
package app.sse

data class SseFields(
    val data: String? = null,
    val event: String? = null,
    val id: String? = null,
    val retry: Long? = null,
    val comments: String? = null,
) {
    override fun toString(): String = eventToString(data, event, id, retry, comments)
}
