/*
 * Buffers log lines in memory and appends them to a daily file in a logs directory, using a
 * coroutine scope on the IO dispatcher. appendLog fills the buffer and flushes when asked, at 500
 * lines or about 32 KB, and every 5 seconds once setLogDirectory has run. writeLogLine and
 * flushNow write on the caller's thread instead. Every path empties the shared buffer through
 * drainBuffer and passes the text to writeToFile.
 */
package com.tc.recordanything.util.log

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * 日志文件写入器（封装文件写入和缓冲逻辑）
 */
class LogFileWriter {
    private val scope = CoroutineScope(Job() + Dispatchers.IO)
    private val buffer = StringBuilder()
    /**
     * Lines appended since the last drain; only changed while holding the buffer monitor, and
     * reset to 0 there too.
     */
    private var bufferedLines = 0
    private val lock = Any()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Stays null until setLogDirectory gets a non-null path; until then writeToFile does nothing,
     * so drained text is dropped.
     */
    private var logDir: File? = null
    private var periodicFlushJob: Job? = null

    fun appendLog(line: String, immediateFlush: Boolean) {
        scope.launch {
            synchronized(buffer) {
                // Append and count under the buffer lock so a concurrent flush cannot clear the
                // buffer between the two steps.
                buffer.append(line).append('\n')
                bufferedLines++
            }
            if (immediateFlush || shouldFlush()) {
                flushInternal()
            }
        }
    }

    /**
     * Drains pending buffered lines before writing this one, so the file keeps the order in which
     * lines were logged.
     */
    fun writeLogLine(line: String) {
        synchronized(lock) {
            val content = drainBuffer()
            if (content.isNotEmpty()) writeToFile(content)
            writeToFile(line + "\n")
        }
    }

    private fun drainBuffer(): String {
        synchronized(buffer) {
            if (buffer.isEmpty()) return ""
            val content = buffer.toString()
            buffer.clear()
            bufferedLines = 0
            return content
        }
    }

    private suspend fun flushInternal() {
        // Copy and clear under the buffer lock, then write outside it, so appends are not blocked
        // by file I/O.
        val content = drainBuffer()
        if (content.isNotEmpty()) writeToFile(content)
    }

    fun flushNow() {
        synchronized(lock) {
            val content = drainBuffer()
            if (content.isNotEmpty()) writeToFile(content)
        }
    }

    /**
     * A null path is ignored. Otherwise the directory becomes path/logs and the 5-second flush
     * loop starts.
     */
    fun setLogDirectory(path: String?) {
        if (path == null) return
        val dir = File(path, "logs")
        if (!dir.exists()) dir.mkdirs()
        logDir = dir
        startPeriodicFlush()
    }

    private fun shouldFlush(): Boolean {
        synchronized(buffer) {
            // Estimates bytes at two per char, so the 32 KB limit is reached at 16384 chars even
            // if fewer than 500 lines are buffered.
            val bufferBytes = buffer.length * 2
            return bufferedLines >= 500 || bufferBytes >= 32 * 1024
        }
    }

    private fun dailyLogFile(dir: File): File {
        val day = dateFormat.format(Date())
        return File(dir, "app_log_$day.log")
    }

    private fun startPeriodicFlush() {
        periodicFlushJob = scope.launch {
            while (isActive) {
                delay(5000)  // 固定 5 秒刷新间隔
                flushInternal()
            }
        }
    }

    private fun writeToFile(content: String) {
        logDir?.let { dir ->
            try {
                val file = dailyLogFile(dir)
                // Past 5 MB (5,242,880 bytes), today's file is renamed with a millisecond suffix,
                // and the append below then creates a fresh file.
                if (file.exists() && file.length() > 5 * 1024 * 1024) {
                    val backup = File(dir, "app_log_${dateFormat.format(Date())}_${System.currentTimeMillis()}.log")
                    file.renameTo(backup)
                }

                FileOutputStream(file, true).use { fos ->
                    OutputStreamWriter(fos, Charsets.UTF_8).use { writer ->
                        writer.append(content)
                        writer.flush()
                    }
                }
            } catch (e: Exception) {
                // 写入失败时忽略
            }
        }
    }

    /**
     * Returns null if no directory is set or nothing has been written today yet.
     */
    fun getCurrentLogFilePath(): String? {
        val dir = logDir ?: return null
        val file = dailyLogFile(dir)
        return if (file.exists()) file.absolutePath else null
    }
}
