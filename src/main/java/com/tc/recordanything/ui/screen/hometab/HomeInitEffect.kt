/*
 * Calls initialize on the given home view model, with no other work.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.presenter.viewmodel.HomeViewModel

fun homeInitEffect(homeViewModel: HomeViewModel) {
    homeViewModel.initialize()
}
