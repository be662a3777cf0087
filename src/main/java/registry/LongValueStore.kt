package registry

/**
 * Fixed Long-to-Long lookups: item type id -> use_record_type. General items (0) are used by
 * quantity (0); clothes (1), electronics (2) and dishes (3) record each use as an event (1).
 */
object LongValueStore {
    private val itemTypeUseRecordTypes: Map<Long, Long> = mapOf(
        0L to 0L,
        1L to 1L,
        2L to 1L,
        3L to 1L
    )

    fun values(): Map<Long, Long> = itemTypeUseRecordTypes
}
