/*
 * Calls refresh on the given home view model, with no other work.
 */
package com.tc.recordanything.ui.screen.hometab

import com.tc.recordanything.presenter.viewmodel.HomeViewModel

fun homeRefreshEffect(homeViewModel: HomeViewModel) {
    homeViewModel.refresh()
}
