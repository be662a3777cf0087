package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to toggleLocation. The argument is nullable, and null is forwarded to the
 * view model as is.
 */
internal class QuickLocationClickCallback(receiver: ItemListViewModel) :
    FunctionReferenceImpl(1, receiver, ItemListViewModel::class.java, "toggleLocation", "toggleLocation(Ljava/lang/String;)V", 0),
    Function1<String?, Any?> {
    override fun invoke(p0: String?) {
        (receiver as ItemListViewModel).toggleLocation(p0)
    }
}
