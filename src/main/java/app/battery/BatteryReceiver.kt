/*
 * Forwards each received broadcast's intent, possibly null, to the callback given at construction;
 * context is ignored.
 */
package app.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 电池信息接收器
 */
class BatteryReceiver(
    private val batteryState: (Intent?) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        batteryState(intent)
    }
}
