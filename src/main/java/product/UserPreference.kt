package product

/**
 * One stored preference. The column is named value, which is a reserved word, so the property is
 * value_; type tells how to read it ("boolean", "long", "string").
 */
data class UserPreference(
    val key: String,
    val value_: String,
    val type: String
)
