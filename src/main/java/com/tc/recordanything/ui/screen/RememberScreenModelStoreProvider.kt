package com.tc.recordanything.ui.screen

import cafe.adriel.voyager.core.model.ScreenModelStore

/**
 * Provides the screen model store for any key
 */
private class RememberScreenModelStoreProvider private constructor() : (String) -> ScreenModelStore {
    companion object {
        val instance = RememberScreenModelStoreProvider()
    }

    override fun invoke(key: String): ScreenModelStore {
        // Every key maps to the same ScreenModelStore object, so the key never selects a separate
        // store.
        return ScreenModelStore
    }
}
