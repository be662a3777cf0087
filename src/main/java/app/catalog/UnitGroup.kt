package app.catalog

/**
 * A named family of units offered together, such as the weight units.
 */
data class UnitGroup(
    val name: String,
    val units: List<String>
)
