package com.tc.recordanything.ui.screen

import cafe.adriel.voyager.core.model.ScreenModelStore

/**
 * 屏幕模型存储的提供者
 * 
 * 此对象为Voyager框架的屏幕模型提供存储实例
 * 
 * 实现逻辑：
 * - 实现(String)->ScreenModelStore函数类型接口
 * - 接收一个String类型的key参数
 * - 返回ScreenModelStore实例
 * - 当前实现忽略key参数，总是返回ScreenModelStore单例
 */
object ScreenModelStoreFactory : (String) -> ScreenModelStore {
    /**
     * 返回屏幕模型存储
     * 
     * 当前实现简单地返回ScreenModelStore对象，不使用传入的key
     * 
     * @param key 字符串键，当前实现未使用此参数
     * @return 返回ScreenModelStore对象的单例实例
     */
    override fun invoke(key: String): ScreenModelStore {
        // Every key maps to the same shared store, so screen models from different keys share one
        // store; passing a new key never isolates them.
        return ScreenModelStore // 返回屏幕模型存储的全局实例
    }
}
