/*
 * Wraps an ItemListViewModel as a one-argument function that forwards a Long to onItemTypeChange.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The J in the signature is the JVM primitive long, matching the Long argument.
 */
internal class ItemTypeChangeCallback(receiver: ItemListViewModel) :
    FunctionReferenceImpl(1, receiver, ItemListViewModel::class.java, "onItemTypeChange", "onItemTypeChange(J)V", 0),
    Function1<Long, Any?> {
    override fun invoke(p0: Long) {
        (receiver as ItemListViewModel).onItemTypeChange(p0)
    }
}
