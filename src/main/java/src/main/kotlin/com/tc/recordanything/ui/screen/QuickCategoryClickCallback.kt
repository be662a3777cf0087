package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to onQuickCategoryClick. The argument is nullable, and null is forwarded to the
 * view model as is.
 */
internal class QuickCategoryClickCallback(receiver: ItemListViewModel) :
    FunctionReferenceImpl(1, receiver, ItemListViewModel::class.java, "onQuickCategoryClick", "onQuickCategoryClick(Ljava/lang/String;)V", 0),
    Function1<String?, Unit> {
    override fun invoke(p0: String?) {
        (receiver as ItemListViewModel).onQuickCategoryClick(p0)
    }
}
