/*
 * Pairs an item_id string with a nullable total_used amount, as a plain value holder.
 */
package product

data class GetUsageSummaryByItemId(
    val item_id: String,
    val total_used: Double?
)
