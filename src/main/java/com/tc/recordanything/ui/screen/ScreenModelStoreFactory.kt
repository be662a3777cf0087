/*
 * Maps any string key to the same ScreenModelStore, so every caller shares one store whatever key
 * it passes.
 */
package com.tc.recordanything.ui.screen

import cafe.adriel.voyager.core.model.ScreenModelStore

private object SharedScreenModelStoreFactory : Function1<String, ScreenModelStore> {
    // 始终返回全局的 ScreenModelStore 单例
    override fun invoke(model: String): ScreenModelStore = ScreenModelStore
}
