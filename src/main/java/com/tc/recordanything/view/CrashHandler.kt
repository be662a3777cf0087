/*
 * Replaces the process-wide default uncaught exception handler with a singleton that writes a
 * crash report through LogUtil and then ends the process. install must run first, because it
 * stores the Context that buildReport needs and keeps the previous handler. On a crash,
 * uncaughtException calls handleException. That method assembles the app version, OS version,
 * device model and stack trace, logs them as an error and flushes the file log before the process
 * is killed.
 */
package com.tc.recordanything.view

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.util.Log
import com.tc.recordanything.util.log.LogUtil
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess

class CrashHandler : Thread.UncaughtExceptionHandler {
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    private var context: Context? = null

    companion object {
        val instance = CrashHandler()
    }

    fun install(context: Context) {
        this.context = context
        // Captured before replacing it, so this handler can delegate when handleException
        // declines.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }
    private fun buildReport(context: Context, throwable: Throwable): String {
        val report = StringBuilder()

        try {
            // 获取包信息
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                report.append("App Version: ")
                    .append(pi.versionName)
                    .append(" (").append(pi.versionCode).append(")\n")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package only drops the version line; the rest of the report is still
            // built.
            Log.e("CustomCrashHandler", "Error while getting package info", e)
        }

        report.append("OS Version: ")
            .append(Build.VERSION.RELEASE)
            .append(" (").append(Build.VERSION.SDK_INT).append(")\n")
            .append("Device Model: ").append(Build.MODEL)
            .append("\n")
            .append(getStackTraceString(throwable))

        return report.toString()
    }

    private fun getStackTraceString(throwable: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        return sw.toString()
    }
    fun handleException(throwable: Throwable?): Boolean {
        if (throwable == null) return false

        // Throws NullPointerException if install has not stored a context yet.
        val crashReport = buildReport(context!!, throwable)
        LogUtil.logger.error("app crash", crashReport)
        LogUtil.logger.flushFileLog()
        return true
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // 尝试处理异常
        val handled = handleException(ex)

        // 如果没有处理，则使用默认处理器
        if (!handled && defaultHandler != null) {
            defaultHandler!!.uncaughtException(thread, ex)
        } else {
            try {
                // Pauses 3000 ms before the kill; an interrupt is only logged, and the kill still
                // follows.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                Log.e("CustomCrashHandler", "Error : ", e)
            }
            Process.killProcess(Process.myPid())
            exitProcess(1)
        }
    }
}
