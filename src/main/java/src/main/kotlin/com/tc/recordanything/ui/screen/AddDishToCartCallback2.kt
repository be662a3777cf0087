/*
 * Wraps an ItemListViewModel as a one-argument function that passes each Item it receives to
 * addDishToCart.
 */
package com.tc.recordanything.ui.screen

import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import product.Item

/**
 * The method name and JVM signature strings must match addDishToCart exactly.
 */
internal class AddDishToCartCallback2(receiver: ItemListViewModel) :
    FunctionReferenceImpl(1, receiver, ItemListViewModel::class.java, "addDishToCart", "addDishToCart(Lproduct/Item;)V", 0),
    Function1<Item, Any?> {
    override fun invoke(p0: Item) {
        (receiver as ItemListViewModel).addDishToCart(p0)
    }
}
