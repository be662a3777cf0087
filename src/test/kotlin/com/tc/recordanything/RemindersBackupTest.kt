/*
 * Drives the running app on Robolectric through its compose rule to check four flows. These are
 * calendar reminders for items near expiry, sharing a backup while keeping the auto-backup
 * setting, an old-data import when there is none, and item-list guides that show once each. Data
 * is set up directly through ItemRepository and UserPreferenceDao, and the screens are then tapped
 * by their text. Results are read back through the content resolver, the app's files directory and
 * the stored preferences. Every wait goes through waitForValue, which steps the Compose clock and
 * the main looper together.
 */
package com.tc.recordanything

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import catalog.CatalogKeys
import com.tc.recordanything.presenter.viewmodel.AppPreferences
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Reminders reach the phone's calendar, backups are shared and their settings kept, the old-data
 * import says what it found, and the item list's guides show once each: all driven from home.
 */
@RunWith(RobolectricTestRunner::class)
// tall enough that the item page's 提醒设置 shows without scrolling
@Config(qualifiers = "zh-rCN-w400dp-h2000dp")
class RemindersBackupTest : DrivesApp {
    /**
     * The first element of the pair is the JUnit rule, and the second is the compose rule that
     * every helper here drives.
     */
    private val app = startApp()

    @get:Rule
    val rules = app.first
    override val compose = app.second
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so it is read anew in whole Unix seconds on each use, and the expiry dates below
     * are relative to the moment they are saved.
     */
    private val now get() = System.currentTimeMillis() / 1000

    @Test
    fun remindersForTwoItemsGoToTheCalendarAndClearAllRemovesThem() {
        runBlocking {
            val repository = ItemRepository()
            // The extra 600 seconds keep the milk more than a full 40 days from expiry while the
            // test runs, so its reminder page still reads 40 天 at the end.
            repository.saveItem(newItem("milk", "牛奶").copy(expiration_date = now + 40 * 86400 + 600), emptyList(), emptyList(), false)
            repository.saveItem(newItem("eggs", "鸡蛋").copy(expiration_date = now + 50 * 86400), emptyList(), emptyList(), false)
        }
        open("设置", "物品提醒")
        tap("授予日历权限")
        // the phone asks its user, who allows
        val request = waitForValue { shadowOf(compose.activity).lastRequestedPermission }
        shadowOf(context).grantPermissions(*request.requestedPermissions)
        compose.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        see("为所有闲置物品生成日历提醒")
        // an operation card reads its title, then its description below it
        val title = compose.onNodeWithText("生成日历提醒").fetchSemanticsNode().boundsInRoot
        // In root coordinates, the bottom of the title must not pass below the top of the
        // description.
        assertTrue(title.bottom <= compose.onNodeWithText("为所有闲置物品生成日历提醒").fetchSemanticsNode().boundsInRoot.top)
        tap("立即执行")
        see("✅ 所有物品提醒生成完成")
        see("失败 0 个物品")
        val titles = calendarEvents()
        // four reminders (1, 3, 7 and 30 days before expiry) for each item
        assertEquals(8, titles.size)
        // Titles are compared only up to their first space, and the set merges the four events of
        // each item into one entry.
        assertEquals(setOf("【物品提醒】牛奶", "【物品提醒】鸡蛋"), titles.map { it.substringBefore(' ') }.toSet())
        // The calendar's Reminders table holds eight rows as well.
        assertEquals(8, count(CalendarContract.Reminders.CONTENT_URI))

        tap("立即删除")
        tap("确认删除")
        see("✅ 提醒清理完成: 删除 2 个提醒记录, 8 个日历事件")
        assertEquals(emptyList<String>(), calendarEvents())
        assertEquals(0, count(CalendarContract.Reminders.CONTENT_URI))

        // an item's own reminder page shows how long it keeps
        compose.activity.onBackPressedDispatcher.onBackPressed()
        // Marks every first-run guide as seen before the item list opens, so no coach mark covers
        // the item that is tapped next.
        seenGuides()
        open("物品", "我的物品")
        tap("牛奶")
        see("物品详情")
        see("牛奶") // the item has loaded
        tap("提醒设置")
        see("40 天")
    }

    @Test
    fun backupIsSharedAndTheAutoBackupSwitchShowsTheStoredSetting() {
        open("设置", "数据备份")
        // The first toggleable node is tapped once. The wait then confirms from the stored
        // preference, not from the screen, that auto-backup is now off.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        waitFor { runBlocking { AppPreferences.isAutoBackupEnabled() } == false }
        tap("开始备份")
        // The backup is written as a .zip file under filesDir/backup.
        waitFor { context.filesDir.resolve("backup").listFiles().orEmpty().any { it.name.endsWith(".zip") } }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        tap("数据备份")
        waitFor { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        // Leaving and reopening the page rebuilds it, so a switch still off shows that the value
        // was read back from storage.
        compose.onAllNodes(isToggleable()).onFirst().assertIsOff()

        tap("数据导入")
        tap("备份历史")
        waitFor { compose.onAllNodesWithContentDescription("分享文件").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("分享文件").onFirst().performClick()
        // Robolectric records the chooser intent instead of launching it.
        val chooser = waitForValue { shadowOf(context).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream is a content URI under the app's file provider authority, not a raw
        // file path.
        assertEquals("com.tc.recordanything.fileprovider", stream.authority)
        assertTrue(stream.path!!.startsWith("/backup/V2_"))
    }

    @Test
    fun importOfOldDataWithoutAnOldDatabaseSaysNoneWasFound() {
        open("设置", "数据备份")
        tap("数据导入")
        tap("导入旧数据(含图片)")
        see("未找到旧版本数据")
        // A substring match: no text containing 导入成功 may appear anywhere on the screen.
        assertTrue(compose.onAllNodesWithText("导入成功", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun itemListGuidesShowOnceEachAndAreSaved() {
        runBlocking { ItemRepository().saveItem(newItem("tea", "茶叶"), emptyList(), emptyList(), false) }
        // The guide flags are read directly from the preference DAO that Koin provides.
        val prefs = KoinPlatform.getKoin().get<UserPreferenceDao>()
        // frame by frame, so that a tap comes while the highlight still moves onto the switcher
        compose.mainClock.autoAdvance = false
        open("物品", "我的物品")
        see("快捷筛选切换")
        tapSwitcher()
        tap("继续")
        see("长按进入分类管理")
        // Both quick-filter flags are saved by now, while the flag of the left-swipe guide is
        // still unset.
        waitFor { guideFlag(prefs, "quick_filter") && guideFlag(prefs, "quick_filter_long_press") }
        assertTrue(!guideFlag(prefs, "left_swipe"))
        // once it has settled there, a tap on the highlighted switcher ends the guide, as 开始体验 does
        repeat(100) { step() }
        tapSwitcher()
        waitFor { compose.onAllNodesWithText("开始体验").fetchSemanticsNodes().isEmpty() }
        // Automatic clock advance is restored before navigating, so the later taps and waits run
        // normally.
        compose.mainClock.autoAdvance = true
        compose.activity.onBackPressedDispatcher.onBackPressed()

        tap("我的物品")
        see("左滑快捷操作")
        waitFor { guideFlag(prefs, "left_swipe") }
        // On this second visit the long-press guide, already saved as shown, does not come back.
        assertTrue(compose.onAllNodesWithText("长按进入分类管理").fetchSemanticsNodes().isEmpty())
        tap("スキップ")
        compose.activity.onBackPressedDispatcher.onBackPressed()

        tap("我的物品")
        // 60 steps give 1.2 seconds of clock for a guide to appear; on the third visit none does.
        repeat(60) { step() }
        assertTrue(compose.onAllNodesWithText("スキップ").fetchSemanticsNodes().isEmpty())
    }

    private fun tapSwitcher() =
        compose.onNode(hasContentDescription("切换位置") or hasContentDescription("切换分类")).performTouchInput { click() }

    private fun guideFlag(prefs: UserPreferenceDao, name: String) =
        runBlocking { prefs.getBoolean("sp_key_item_list_${name}_guide_shown") } == true

    /** The first-run guides, as a user who has seen them. */
    private fun seenGuides() = runBlocking {
        val prefs = KoinPlatform.getKoin().get<UserPreferenceDao>()
        // Every key that the catalog lists is set to true.
        CatalogKeys.keys().forEach { prefs.setBoolean(it, true) }
    }

    private fun calendarEvents(): List<String> =
        context.contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events.TITLE), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * Counts every row of the given table, with no projection and no filter.
     */
    private fun count(uri: Uri): Int = context.contentResolver.query(uri, null, null, null, null)!!.use { it.count }

    private fun open(tab: String, entry: String) {
        tap(tab)
        tap(entry)
    }

    // unlike click and until: its waits return what they awaited (permission request, chooser), 20 s of one-tick steps with a 5 ms pause
    private fun tap(text: String) {
        // Waits until the text is present before tapping its first match, so a tap never comes
        // before the screen has drawn it.
        see(text)
        compose.onAllNodesWithText(text).onFirst().performClick()
        // One step after the tap lets the screen react before the next wait begins.
        step()
    }

    /**
     * A substring match, so a longer status line that contains the text also counts.
     */
    private fun see(text: String) =
        waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Moves the Compose clock and the main looper together, so timed waits in screens run. */
    private fun step() {
        // Both clocks advance by the same 20 ms, so Compose animations and delays posted to the
        // looper stay in step.
        compose.mainClock.advanceTimeBy(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The short real sleep gives work on other threads real time to progress between steps.
        Thread.sleep(5)
    }

    /**
     * A met condition maps to true and an unmet one to null, so waitForValue keeps stepping until
     * the condition holds.
     */
    private fun waitFor(condition: () -> Boolean) = waitForValue { if (condition()) true else null }

    private fun <T : Any> waitForValue(value: () -> T?): T {
        // The 20-second limit counts wall-clock time, not Compose time.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            value()?.let { return it }
            // On timeout, check throws with screenTexts() appended, so the failure message shows
            // what was on screen.
            check(System.currentTimeMillis() < end) { "not reached within 20 s; screen: " + screenTexts() }
            step()
        }
    }
}
