package com.tc.recordanything

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.PromotionManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.ncgroup.kscan.ScannerFeed
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate

/**
 * The jobs that go through the outside servers, here their stand-ins: barcode lookup, AI entry,
 * the AI tab, update checks, home promotions and the upload of usage counts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w400dp-h860dp")
class ServersTest : DrivesApp {
    private val app = startApp()

    @get:Rule
    val rules = app.first
    override val compose = app.second

    @Test
    fun scanFillsNamePriceAndSizeAndAnUnknownCodeIsNotFound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        click("扫一扫")
        until { shown("扫描条形码") }
        // Delivers the code as if the camera had read it.
        ScannerFeed.feed("6901234567892")
        until { shown("扫码识别结果") && shown("纯牛奶") }
        // 更新 copies the recognised fields into the item.
        click("更新")
        // 名称, 价格 and 规格 (250毫升 a 盒) are filled
        until { shown("纯牛奶") && shown("3.5") && shown("250") && shown("毫升") && shown("盒") }
        closeGuide()
        click("扫码")
        until { shown("扫描条形码") }
        // A code with no entry must end in the not-found message.
        ScannerFeed.feed("6900000000000")
        until { shown("未从系统库中查询到该条码信息") }
    }

    @Test
    fun aiEntryFillsTheFieldsEachSentenceGives() {
        click("手动录入")
        until { shown("新建物品") }
        closeGuide()
        // AI录入 opens a dialog with a text field; the clock is moved by hand from here on.
        compose.mainClock.autoAdvance = false
        recognize("昨天买了2瓶牛奶，花了15元，保质期7天")
        until { shown("牛奶") && shown("15") && shown("瓶") }
        recognize("又买了3箱矿泉水，每箱12瓶")
        until { shown("矿泉水") && shown("箱") && shown("12") }
    }

    @Test
    fun aiTabAnswersPositionAndExpiryQueriesAndLogsUsage() {
        // Five days ahead in seconds, so the expiry query lists milk under 即将到期.
        val expiry = System.currentTimeMillis() / 1000 + 5 * 86400
        runBlocking { ItemRepository().saveItem(newItem("milk", "牛奶").copy(expiration_date = expiry), emptyList(), emptyList(), false) }
        click("AI")
        send("牛奶放在哪了？")
        until { shown("物品位置查询结果") && shown("牛奶 在位置") }
        send("牛奶什么时候过期")
        until { shown("即将到期") && shown("牛奶 - 📅到期") }
        click("查询信息")
        // Switches from 查询信息 to 录入使用记录, so the next message is recorded as usage rather than asked
        // as a query.
        click("录入使用记录")
        send("2小时前喝了牛奶")
        until { shown("已成功记录 1 条") }
    }

    @Test
    fun usageCountsAreUploadedAtMostEveryHalfHour() {
        val events = File(standIns.dir, "supabase/user_daily_events.json")
        // A missing file reads as no rows.
        fun rows() = if (!events.exists()) emptyList() else Json.parseToJsonElement(events.readText()).jsonArray.map { it.jsonObject }
        // One entry per matching row, so a duplicate upload would show as two entries.
        fun count(type: String) = rows().filter { it["event_type"]!!.jsonPrimitive.content == type }.map { it["event_count"]!!.jsonPrimitive.int }
        // the start's cold launch goes up at once
        until { count("app_cold_launch") == listOf(1) }
        // Every row carries a user id and the app's version name.
        assertTrue(rows().all { it["user_id"]!!.jsonPrimitive.content.isNotEmpty() && it["app_version"]!!.jsonPrimitive.content == "2.2.1" })
        for (tab in listOf("日历", "AI", "设置")) click(tab)
        val dao = UserPreferenceDao()
        // The settings click has been counted locally.
        until { runBlocking { dao.getLong("stats_${LocalDate.now()}_tab_click_settings") } == 1L }
        // Within half an hour of the last upload, nothing more is sent.
        assertEquals(emptyList<Int>(), count("tab_click_calendar"))
        // half an hour after the last upload the next click sends the day's counts, one row each
        runBlocking { dao.setLong("stats_last_sync_timestamp", System.currentTimeMillis() - 31 * 60 * 1000L) }
        click("物品")
        until { count("tab_click_home") == listOf(1) }
        // Counts from before the upload arrive in one row each, and the cold launch is not sent
        // twice.
        assertEquals(listOf(1), count("tab_click_calendar"))
        assertEquals(listOf(1), count("app_cold_launch"))
    }

    @Test
    fun promotionsShowOncePerLimitTypeAndStopShowingKeepsOneAway() {
        // stored before the home tab's check, which waits 1.5 s after the start
        File(standIns.dir, "supabase/app_promotions.json").writeText(
            "[" + listOf(
                promotion(1, "ALWAYS", "春季上新"),
                promotion(2, "DAILY", "每日签到"),
                promotion(3, "ALWAYS", "会员特惠"),
                promotion(4, "ALWAYS", "旧版活动", maxVersion = 2000000),
                promotion(5, "ALWAYS", "横幅活动", target = "HOME_BANNER"),
            ).joinToString(",") + "]"
        )
        until { shown("春季上新") }
        // 不再显示 closes 春季上新 for good; 每日签到 follows.
        click("不再显示")
        until { shown("每日签到") && !shown("春季上新") }
        click("知道了")
        until { !shown("每日签到") }
        // what the next start would show: not the closed one, not the daily one again today
        val next = runBlocking { PromotionManager.getValidPromotions("ANDROID") }
        // 1 was closed for good, 2 was shown today, and 4 and 5, which differ only in version
        // range and target, are never valid.
        assertEquals(listOf(3L), next.map { it.id })
    }

    @Test
    fun updateIsOfferedByTheStartAndSettingsAndAnIgnoredVersionIsNotOfferedAgain() {
        val dao = UserPreferenceDao()
        fun lastCheck() = runBlocking { dao.getLong("sp_key_last_version_check_time") }
        // the start checked once: this is the latest build
        until { lastCheck() != null }
        assertTrue(!shown("发现新版本"))
        // coming back to home checks nothing again: settings shows no result of a check
        click("手动录入")
        until { shown("新建物品") }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        click("设置")
        // Settings shows no result, since no check ran on the return home.
        assertTrue(!shown("当前已是最新版本"))
        newVersion("2.3.0", 2003000)
        click("检查更新")
        until { shown("发现新版本 2.3.0") }
        click("忽略此版本更新")
        until { !shown("发现新版本") }
        // a day later the next start checks again and keeps quiet about the ignored version ...
        nextDayStart(dao)
        until { lastCheck() != null }
        assertTrue(!shown("发现新版本"))
        // ... but offers a newer one
        newVersion("2.3.1", 2003001)
        nextDayStart(dao)
        until { shown("发现新版本 2.3.1") }
    }

    /**
     * By default a promotion fits every version code from 1 to 99999999 and shows as a home modal.
     */
    private fun promotion(id: Int, limit: String, title: String, maxVersion: Int = 99999999, target: String = "HOME_MODAL") =
        """{"id":$id,"platform":"ANDROID","target_type":"$target","min_version_code":1,"max_version_code":$maxVersion,"show_limit_type":"$limit","title":"$title","content":"$title 详情"}"""

    /**
     * The same version is published for both platforms.
     */
    private fun newVersion(name: String, code: Int) = File(standIns.dir, "supabase/app_versions.json").writeText(
        listOf("android", "ios").joinToString(",", "[", "]") {
            """{"id":$code,"platform":"$it","version_code":$code,"version_name":"$name","content":"新功能","store_url":"https://example.com/app","force_update":false}"""
        }
    )

    /**
     * Holds the relaunched activity so the next relaunch finishes it, not the rule's.
     */
    private var reopened: ActivityScenario<ComposeMainActivity>? = null

    /** The app closed and opened again from the launcher: a new activity, with no saved state. */
    private fun nextDayStart(dao: UserPreferenceDao) {
        runBlocking { dao.deletePreference("sp_key_last_version_check_time") }
        (reopened ?: compose.activityRule.scenario).onActivity { it.finish() }
        reopened = ActivityScenario.launch(ComposeMainActivity::class.java)
        step(5)
    }

    private fun recognize(sentence: String) {
        clickDescription("AI录入")
        until { shown("识别") }
        // The dialog's input is found by its placeholder text.
        compose.onAllNodes(hasSetTextAction() and hasText("例如：昨天在超市", substring = true))[0].performTextInput(sentence)
        click("识别")
        until { shown("AI识别结果") }
        click("更新")
    }

    private fun send(text: String) {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(text)
        clickDescription("发送消息")
    }

    private fun closeGuide() {
        // The guide appears only after the screen has settled; when it does not, nothing is
        // clicked.
        step(10)
        // the first-run guide over the item screen: its skip button
        if (shown("选择物品模板")) click("スキップ")
    }

    // its texts stand inside longer ones (发现新版本 2.3.0, 牛奶 在位置)
    override fun shown(text: String) = exists(hasText(text, substring = true))
}
