/*
 * Drives the app from its real start under Robolectric with native graphics: it checks that all
 * five bottom-bar tabs appear and that tapping one moves the selection, then prints the screen
 * texts and saves a PNG of the window. The pair from startApp gives the rule chain (first) and the
 * compose handle (second). Selection is judged from pixels of a window capture rather than from
 * semantics. Every capture goes through captureWindow, which must drain the main looper before the
 * bitmap is filled.
 */
package com.tc.recordanything

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start as Android runs it: ReminderApplication.onCreate, then ComposeMainActivity with App().
 * Run alone (see README) it is also the app's start command: it prints the texts on screen and
 * writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : DrivesApp {
    /**
     * Built in a field initialiser, so the rule and the overridden compose property exist before
     * JUnit applies the rule.
     */
    private val app = startApp()

    @get:Rule
    val rules = app.first
    override val compose = app.second

    private val tabs = listOf("物品", "日历", "AI", "菜品", "设置")

    @Test
    fun opensHomeWithBottomBarAndSwitchesTabs() {
        compose.waitForIdle()
        tabs.forEach { compose.onNodeWithText(it).assertExists() }
        assertTrue(labelIsSelected("物品"))
        assertTrue(!labelIsSelected("日历"))

        compose.onNodeWithText("日历").performClick()
        compose.waitForIdle()
        assertTrue(labelIsSelected("日历"))
        assertTrue(!labelIsSelected("物品"))

        compose.onNodeWithText("物品").performClick()
        compose.waitForIdle()
        println("SCREEN TEXTS: " + screenTexts())
        val out = File("target/screenshots/start.png")
        // The path is relative to the working directory, and parentFile is non-null because the
        // path has folders.
        out.parentFile!!.mkdirs()
        // PNG is lossless, so Android ignores the quality value of 100 here.
        out.outputStream().use { captureWindow(compose.activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${out.absolutePath}")
    }

    /** A selected tab draws its label in orange (#FF6600). */
    private fun labelIsSelected(label: String): Boolean {
        val bounds: Rect = compose.onNodeWithText(label).fetchSemanticsNode().boundsInWindow
        val bitmap = captureWindow(compose.activity)
        // Bounds are floats, truncated to whole pixels so they index the window-sized bitmap.
        // Every pixel inside the label is scanned.
        for (y in bounds.top.toInt() until bounds.bottom.toInt()) for (x in bounds.left.toInt() until bounds.right.toInt()) {
            val p = bitmap.getPixel(x, y)
            // Red above 0xE0, green 0x50..0x80 and blue under 0x30: #FF6600 (0xFF, 0x66, 0x00)
            // passes, while grey or white edge pixels fail on blue. One match is enough.
            if ((p shr 16 and 0xFF) > 0xE0 && (p shr 8 and 0xFF) in 0x50..0x80 && (p and 0xFF) < 0x30) return true
        }
        return false
    }

    private fun captureWindow(activity: Activity): Bitmap {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // -1 is not a PixelCopy result code, so the assert fails if the callback never ran.
        var result = -1
        PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        // The callback is posted to the main looper, which Robolectric runs only when idled, so
        // result is set before the assert.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("PixelCopy result", PixelCopy.SUCCESS, result)
        return bitmap
    }
}
