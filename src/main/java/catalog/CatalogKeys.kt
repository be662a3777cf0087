package catalog

/**
 * Preference keys of the first-run guides. Deleting them makes each guide show again the next
 * time its screen is opened (settings 重置用户引导).
 */
object CatalogKeys {
    fun keys(): List<String> = listOf(
        "sp_key_item_type_guide_shown",
        "sp_key_input_quantity",
        "sp_key_unit_conversion_guide_shown",
        "sp_key_item_list_left_swipe_guide_shown",
        "sp_key_item_list_quick_filter_guide_shown",
        "sp_key_item_list_quick_filter_long_press_guide_shown",
        "sp_key_item_list_reset_filter_guide_shown",
        "sp_key_usage_record_left_swipe_guide_shown",
    )
}
