/*
 * Wraps an ItemListViewModel as a no-argument function that calls toggleQuickFilterMode each time
 * it is invoked.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * An arity of 0 and the ()V signature match a method that takes no arguments and returns nothing.
 */
internal class ToggleQuickFilterModeCallback(receiver: ItemListViewModel) :
    FunctionReferenceImpl(0, receiver, ItemListViewModel::class.java, "toggleQuickFilterMode", "toggleQuickFilterMode()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ItemListViewModel).toggleQuickFilterMode()
    }
}
