/*
 * Pairs an AI result of any type with preview items, empty by default.
 */
package com.tc.recordanything.services.model

import kotlinx.serialization.Serializable

@Serializable
data class EnhancedAIResult<T>(
    val originalResult: T,
    val previewItems: List<AIPreviewItem> = emptyList()
)
