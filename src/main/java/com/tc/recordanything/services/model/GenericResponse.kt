/*
 * Wraps a serializable payload of type T with a status code and message.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

@Serializable
data class GenericResponse<T>(
    val code: Int,
    val msg: String,
    val data: T
)
