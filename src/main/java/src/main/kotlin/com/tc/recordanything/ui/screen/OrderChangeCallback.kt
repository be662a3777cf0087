/*
 * Wraps an ItemListViewModel as a one-argument function that forwards a Boolean to onOrderChange.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The Z in the signature is the JVM primitive boolean, matching the Boolean argument.
 */
internal class OrderChangeCallback(receiver: ItemListViewModel) :
    FunctionReferenceImpl(1, receiver, ItemListViewModel::class.java, "onOrderChange", "onOrderChange(Z)V", 0),
    Function1<Boolean, Any?> {
    override fun invoke(p0: Boolean) {
        (receiver as ItemListViewModel).onOrderChange(p0)
    }
}
