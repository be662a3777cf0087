/*
 * Holds a settable callback and lazily built handles to the system sensor manager and the default
 * gyroscope, both looked up through the shared application context on first use.
 */
package app.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import appcontext.AppContextHolder

abstract class GyroscopeSensor {

    companion object {

        /**
         * Must be assigned before it is read, or access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var gyroScope: (Any?) -> Unit

        private val sensorManagerLazy = lazy {
            val context = AppContextHolder.context
            context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }

        private val sensorManager: SensorManager
            get() = sensorManagerLazy.value

        /** 陀螺仪传感器 **/
        private val gyroSensorLazy = lazy {
            return@lazy sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        }
    }
}
