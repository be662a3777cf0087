/*
 * Lists the field type codes and accepts a string as valid only on an exact, case-sensitive match.
 */
package app.catalog

object FieldTypes {
    fun getTypeNames(): List<String> = listOf(
        "TEXT",
        "NUMBER",
        "DATE",
        "DATE_RANGE",
        "NUMBER_DATE",
        "IMAGE",
        "VIDEO",
        "BOOLEAN",
        "OPTION",
        "MULTI_SELECT"
    )

    fun isValidType(type: String): Boolean = getTypeNames().contains(type)
}
