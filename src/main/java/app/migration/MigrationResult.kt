package app.migration

/**
 * 数据迁移结果
 */
data class MigrationResult(
    val success: Boolean,
    val skipped: Boolean = false,
    val categories: Int = 0,
    val items: Int = 0,
    val dishes: Int = 0,
    val records: Int = 0,
    val attributes: Int = 0,
    val images: Int = 0,
    val message: String? = null,
    val error: String? = null,
    val warnings: List<String> = emptyList()
) {
    // 只输出警告数量，不输出警告内容
    override fun toString(): String =
        "MigrationResult(success=$success, skipped=$skipped, categories=$categories, items=$items, dishes=$dishes, " +
            "records=$records, attributes=$attributes, images=$images, message=$message, error=$error, " +
            "warnings=${warnings.size})"
}
