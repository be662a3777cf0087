/*
 * Application entry point that initializes shared services in a fixed order during onCreate and
 * exposes itself and a launcher-supplied ActivityResultRegistry through static accessors. instance
 * is set right after super.onCreate so that later initializers can reach it. The file logger gets
 * its directory before the first debug call. The crash handler and lifecycle logger are installed
 * only after the database and BuyUtil setup. Analytics SDK pre-initialization runs on the main
 * thread, while full initialization continues in a coroutine.
 */
package com.tc.recordanything.view

import android.os.Bundle
import androidx.activity.result.ActivityResultRegistry
import com.tc.recordanything.datamodel.di.initKoin
import com.tc.recordanything.services.BuyUtil
import com.tc.recordanything.util.log.LogUtil
import com.uc.crashsdk.export.CrashApi
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import database.DatabaseProvider
import fc.AppApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tc.AppInitializer
import tc.InitOptions
import v3.BaseApplication

class ReminderApplication : BaseApplication(){
    companion object {
        // Kotlin callers read instance or call getInstance(); Java callers call
        // Companion.getInstance(), so the property's own getter takes another JVM name.
        @get:JvmName("instanceProperty")
        lateinit var instance: ReminderApplication

        /**
         * Throws UninitializedPropertyAccessException if read before onCreate has run.
         */
        fun getInstance(): ReminderApplication = instance
    }

    lateinit var activityResultRegistry: ActivityResultRegistry

    /**
     * Takes the launcher activity's result registry, used for permission requests from shared code.
     */
    fun initialize(registry: ActivityResultRegistry) {
        activityResultRegistry = registry
    }

    /**
     * Returns the registry set by initialize and throws if initialize has not been called.
     */
    fun getActivityResultRegistryOwner(): ActivityResultRegistry = activityResultRegistry

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppApi.init(this)
        AppInitializer.init(InitOptions())
        LogUtil.logger.initialize(filesDir.absolutePath)
        initKoin()
        LogUtil.logger.debug("ReminderApplication", "app run onCreate")
        DatabaseProvider.init()
        // 订阅（VIP）状态与用户 ID，使用统计上传需要用户 ID
        BuyUtil.init()

        CrashHandler.instance.install(this)

        registerActivityLifecycleCallbacks(ActivityLifecycleLogger())

        LogUtil.logger.debug("ReminderApplication", "onCreate")

        // 初始化统计sdk
        //初始化sdk
        UMConfigure.setLogEnabled(false)

        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "umeng")
        // GlobalScope on Dispatchers.Default is tied to no lifecycle, so onCreate returns before
        // this block finishes.
        GlobalScope.launch(Dispatchers.Default) {
            LogUtil.logger.debug("ReminderApplication", "init ge tui sdk end")
            UMConfigure.init(applicationContext,
                "YOUR_UMENG_APPKEY",
                "umeng",
                UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_PUSH_SECRET")
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

            val bundle = Bundle()
            bundle.putBoolean("mCallNativeDefaultHandler", true)
            // Passes the boolean flag bundle to CrashApi only after analytics init has completed
            // in this coroutine.
            CrashApi.getInstance().updateCustomInfo(bundle)
            LogUtil.logger.debug("ReminderApplication", "init umeng sdk end")
        }
    }
}
