/*
 * A server-sent event whose data is already deserialized into T.
 */
package app.sse

data class TypedServerSentEvent<T : Any>(
    val data: T?,
    val event: String?,
    val id: String?,
    val retry: Long?,
    val comments: String?,
)
