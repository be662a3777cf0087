/*
 * Wraps an ItemListViewModel as a one-argument function that forwards the chosen ItemListSort to
 * onSortChange.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.datamodel.usecase.ItemListSort
import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature string names ItemListSort by its full JVM class path, so it must change if that
 * class moves or the method signature changes.
 */
internal class SortChangeCallback(receiver: ItemListViewModel) :
    FunctionReferenceImpl(1, receiver, ItemListViewModel::class.java, "onSortChange", "onSortChange(Lcom/tc/recordanything/datamodel/usecase/ItemListSort;)V", 0),
    Function1<ItemListSort, Any?> {
    override fun invoke(p0: ItemListSort) {
        (receiver as ItemListViewModel).onSortChange(p0)
    }
}
