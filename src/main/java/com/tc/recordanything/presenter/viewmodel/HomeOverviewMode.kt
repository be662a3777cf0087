/*
 * Lists the two modes of the home overview: MONTHLY and HISTORY.
 */
package com.tc.recordanything.presenter.viewmodel

enum class HomeOverviewMode {
    MONTHLY,
    HISTORY,
}
