/*
 * Holds a process-wide logger in a companion object that sends each message to Logger and, when
 * enabled, to a shared LogFileWriter. initialize sets the minimum level and file logging; the
 * level methods drop messages below that level, buffer them for background writing, and have
 * errors flushed at once. log(level, ...) ignores the minimum level and writes to the file
 * synchronously. shareLogFile flushes the buffer and passes today's file path to ShareUtil.
 */
package com.tc.recordanything.util.log

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import com.tc.recordanything.util.log.Logger
import app.share.ShareUtil

/**
 * 日志工具类（文件日志缓冲写入 + 延迟刷新）
 */
abstract class LogUtil {
    companion object {
        /**
         * One writer for the whole process, so every caller shares its buffer and daily file.
         */
        private val fileWriter = LogFileWriter()

        /**
         * Until initialize runs, every level passes through to Logger, but nothing reaches the
         * file because file logging starts off.
         */
        private var minLevel: LogLevel = LogLevel.VERBOSE
        private var fileLogEnabled: Boolean = false

        /** The companion itself, for callers that write LogUtil.logger.x / LogUtil.Interface.x. */
        @JvmField val logger = this
        @JvmField val Interface = this

        fun d(tag: String, msg: String) = debug(tag, msg)
        fun i(tag: String, msg: String) = info(tag, msg)
        /**
         * Chooses the plain or throwable variant so callers can use one call with an optional
         * throwable.
         */
        fun w(tag: String, msg: String, throwable: Throwable? = null) =
            if (throwable == null) warn(tag, msg) else warnWithThrowable(tag, msg, throwable)
        fun e(tag: String, msg: String, throwable: Throwable? = null) =
            if (throwable == null) error(tag, msg) else errorWithThrowable(tag, msg, throwable)
        fun error(tag: String, message: String, throwable: Throwable) = errorWithThrowable(tag, message, throwable)
        fun log(tag: String, message: String) = debug(tag, message)

        /** Log tag for an object: its class name. */
        fun getLogTag(obj: Any): String = obj::class.simpleName ?: "Product"

        /**
         * Can be called again to change the level or turn file logging on. Each call that enables
         * file logging with a non-null logDir also starts another periodic flush loop in the
         * writer.
         */
        fun initialize(
            logDir: String? =null,
            enableFileLog: Boolean = true,
            minLevel: LogLevel = LogLevel.VERBOSE
        ) {
            this.minLevel = minLevel
            this.fileLogEnabled = enableFileLog

            if (enableFileLog) {
                // A null logDir leaves the writer without a directory, so file lines are formatted
                // but never stored.
                fileWriter.setLogDirectory(logDir)
            }

            info("Product", "LogUtil initialized | fileLog=$enableFileLog level=$minLevel")
        }

        fun verbose(tag: String, message: String) {
            // A method logs only if minLevel is at or below its own level. With minLevel INFO,
            // debug is skipped (INFO <= DEBUG is false) and warn passes. NONE blocks them all.
            if (minLevel <= LogLevel.VERBOSE) {
                Logger.verbose(message, null, tag)
                appendToFile(LogLevel.VERBOSE, tag, message)
            }
        }

        fun debug(tag: String, message: String) {
            if (minLevel <= LogLevel.DEBUG) {
                Logger.debug(message, null, tag)
                appendToFile(LogLevel.DEBUG, tag, message)
            }
        }

        fun info(tag: String, message: String) {
            if (minLevel <= LogLevel.INFO) {
                Logger.info(message, null, tag)
                appendToFile(LogLevel.INFO, tag, message)
            }
        }

        fun warn(tag: String, message: String) {
            if (minLevel <= LogLevel.WARN) {
                Logger.warn(message, null, tag)
                appendToFile(LogLevel.WARN, tag, message)
            }
        }

        fun warnWithThrowable(tag: String, message: String, throwable: Throwable) {
            if (minLevel <= LogLevel.WARN) {
                Logger.warn(message, throwable, tag)
                appendToFile(LogLevel.WARN, tag, "$message\n${throwable.stackTraceToString()}")
            }
        }

        fun error(tag: String, message: String) {
            if (minLevel <= LogLevel.ERROR) {
                Logger.error(message, null, tag)
                // Errors ask for an immediate flush, so an error and the lines buffered before it
                // reach the file soon after being logged.
                appendToFile(LogLevel.ERROR, tag, message, immediateFlush = true)
            }
        }

        fun errorWithThrowable(tag: String, message: String, throwable: Throwable) {
            if (minLevel <= LogLevel.ERROR) {
                Logger.error(message, throwable, tag)
                appendToFile(LogLevel.ERROR, tag, "$message\n${throwable.stackTraceToString()}", immediateFlush = true)
            }
        }

        fun logThrowable(tag: String, throwable: Throwable) {
            if (minLevel <= LogLevel.ERROR) {
                // The console entry has an empty message and the file line holds only the stack
                // trace.
                Logger.error("", throwable, tag)
                appendToFile(LogLevel.ERROR, tag, throwable.stackTraceToString(), immediateFlush = true)
            }
        }

        /**
         * 输出日志（不受最低级别限制，文件日志同步写入）。
         */
        fun log(level: LogLevel, tag: String, message: String) {
            // There is no level filter here. NONE prints nothing to the console but is still
            // written to the file as [NONE].
            when (level) {
                LogLevel.VERBOSE -> Logger.verbose(message, null, tag)
                LogLevel.DEBUG -> Logger.debug(message, null, tag)
                LogLevel.INFO -> Logger.info(message, null, tag)
                LogLevel.WARN -> Logger.warn(message, null, tag)
                LogLevel.ERROR -> Logger.error(message, null, tag)
                LogLevel.NONE -> {}
            }

            if (fileLogEnabled) {
                try {
                    val logLine = formatLogLine(level, tag, message)
                    // Runs on the caller's thread under the writer's lock, so the line is in the
                    // file before this returns.
                    fileWriter.writeLogLine(logLine)
                } catch (e: Exception) {
                }
            }
        }

        fun logError(tag: String, message: String) = log(LogLevel.ERROR, tag, message)

        /**
         * 写入文件日志
         */
        private fun appendToFile(level: LogLevel, tag: String, message: String, immediateFlush: Boolean = false) {
            // Formatting happens before the handoff, so the timestamp is taken when the message is
            // logged, not when it is written.
            if (!fileLogEnabled) return

            try {
                val line = formatLogLine(level, tag, message)
                fileWriter.appendLog(line, immediateFlush)
            } catch (e: Exception) {
            }
        }

        /**
         * 强制刷新文件日志
         */
        fun flushFileLog() {
            if (fileLogEnabled) fileWriter.flushNow()
        }

        private fun formatLogLine(level: LogLevel, tag: String, message: String): String {
            val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            val dateStr = now.date.toString()
            val timeStr = "${now.hour.padTwoDigits()}:${now.minute.padTwoDigits()}:${now.second.padTwoDigits()}"
            // Produces "date HH:mm:ss [LEVEL] [tag] message". A stack trace in message spans
            // several lines, and only the first carries the prefix.
            return "$dateStr $timeStr [${level.name}] [$tag] $message"
        }

        /**
         * Pads to at least two digits: 7 becomes "07", 12 stays "12".
         */
        private fun Int.padTwoDigits(): String = this.toString().padStart(2, '0')

        /**
         * 分享当前日志文件给外部应用
         * @param title 分享窗口标题
         * @return 是否成功
         */
        fun shareLogFile(title: String = "分享应用日志"): Boolean {
            if (!fileLogEnabled) {
                warn("Product", "File log is disabled")
                return false
            }

            return try {
                // Flushes first so lines still in the buffer are in the shared file.
                flushFileLog()
                // Null when no directory was set or nothing has been written today.
                val path = fileWriter.getCurrentLogFilePath()
                if (path.isNullOrEmpty()) {
                    warn("Product", "No current log file found")
                    return false
                }
                ShareUtil.shareFile(path, "text/plain", title)
                true
            } catch (e: Exception) {
                // The failure is logged at ERROR, which is itself flushed at once to the file.
                errorWithThrowable("Product", "shareCurrentLogFile failed", e)
                false
            }
        }
    }
}
