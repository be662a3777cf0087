/*
 * Single entry activity for the Compose app. On creation it turns on edge-to-edge display and logs
 * startup. It then initializes FileKit and AppContextHolder with this activity and hands its
 * activity result registry to the ReminderApplication singleton. Last, it sets App() as its
 * Compose content.
 */
package com.tc.recordanything

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import appcontext.AppContextHolder
import com.tc.recordanything.util.log.LogUtil
import com.tc.recordanything.view.ReminderApplication
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.dialogs.init

class ComposeMainActivity: FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // 启用边到边显示
        enableEdgeToEdge()
        
        super.onCreate(savedInstanceState)
        LogUtil.i("ComposeMainActivity", "app run onCreate")

        // 初始化 FileKit
        FileKit.init(this)
        
        // 初始化AppContextHolder
        AppContextHolder.init(this) {}

        ReminderApplication.getInstance().initialize(activityResultRegistry)
        // Content is set last, so App() first composes only after every initialization above has
        // run.
        setContent {
            App()
        }
    }
}
