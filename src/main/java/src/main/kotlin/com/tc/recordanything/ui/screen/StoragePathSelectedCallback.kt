/*
 * Wraps an ItemListViewModel as a one-argument function that forwards a list of path strings to
 * onStoragePathSelected.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity 1, method name and JVM signature must match onStoragePathSelected, which takes a
 * java.util.List.
 */
internal class StoragePathSelectedCallback(receiver: ItemListViewModel) :
    FunctionReferenceImpl(1, receiver, ItemListViewModel::class.java, "onStoragePathSelected", "onStoragePathSelected(Ljava/util/List;)V", 0),
    Function1<List<String>, Any?> {
    override fun invoke(p0: List<String>) {
        (receiver as ItemListViewModel).onStoragePathSelected(p0)
    }
}
