/*
 * Builds an Item from one row of 37 loosely typed values. A caller holding only an untyped array
 * uses the vararg invoke, which checks the count, casts each slot and hands the values to the
 * typed invoke. That invoke passes every value positionally to the Item constructor, so slot
 * order, parameter order and constructor order must stay aligned.
 */
package product

import kotlin.jvm.functions.FunctionN

/**
 * Holds no state, so the single instance can be shared and reused for every row.
 */
internal object ItemQueriesGetAllItems2 : FunctionN<Any> {
    /**
     * Must equal both the size check and the typed invoke's parameter count; change all three
     * together.
     */
    override val arity: Int get() = 37

    public override fun invoke(vararg args: Any?): Item {
        // Rejects any other count before casting, so 36 values fail here rather than with an index
        // error at args[36].
        if (args.size != 37) throw IllegalArgumentException("Expected 37 arguments")
        // Each cast fixes that slot's type: a null in a non-null slot such as 0, 1, 2 or 5, or a
        // Double in slot 22, throws here and no Item is built.
        return invoke(args[0] as Long, args[1] as String, args[2] as String, args[3] as String?, args[4] as
                String?, args[5] as Long, args[6] as String?, args[7] as String?, args[8] as String?, args[9] as
                Long?, args[10] as Long?, args[11] as Long?, args[12] as Double?, args[13] as Long?, args[14] as
                String?, args[15] as String?, args[16] as Long, args[17] as String?, args[18] as Double?, args[19]
                as String?, args[20] as Double?, args[21] as Double?, args[22] as Long, args[23] as Double?,
                args[24] as Long, args[25] as String?, args[26] as Long, args[27] as String?, args[28] as Long,
                args[29] as String?, args[30] as String?, args[31] as Long?, args[32] as Long, args[33] as Long,
                args[34] as Long, args[35] as Long?, args[36] as Long)
    }

    public operator fun invoke(
        id: Long,
        item_id: String,
        name: String,
        description: String?,
        notes: String?,
        category_id: Long,
        barcode: String?,
        image: String?,
        unit: String?,
        location_id: Long?,
        type_id: Long?,
        supplier_id: Long?,
        price: Double?,
        min_stock: Long?,
        sku: String?,
        color: String?,
        created_at: Long,
        updated_at: String?,
        weight: Double?,
        size: String?,
        width: Double?,
        height: Double?,
        depth: Long,
        volume: Double?,
        quantity: Long,
        status: String?,
        priority: Long,
        label: String?,
        sort_order: Long,
        note: String?,
        reference: String?,
        parent_id: Long?,
        revision: Long,
        owner_id: Long,
        group_id: Long,
        last_sync_id: Long?,
        sync_version: Long,
    ): Item = Item(id, item_id, name, description, notes, category_id, barcode, image, unit,
            location_id, type_id, supplier_id, price, min_stock, sku, color, created_at, updated_at,
            weight, size, width, height, depth, volume, quantity, status, priority, label, sort_order,
            note, reference, parent_id, revision, owner_id, group_id, last_sync_id, sync_version)
}
