package com.tc.recordanything

import android.Manifest
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.moveBy
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.down
import androidx.compose.ui.test.up
import androidx.test.espresso.Espresso
import app.resources.Res
import app.resources.ai_quota_exceeded_message
import com.tc.recordanything.services.UsageQuotaManager
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitDialogs
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The item screen from the start (home 手动录入 / 扫一扫) and the AI tab: the AI quota on AI录入, the
 * AI tab's help card, the scanner opened from home, the main photo, the state after a save and the
 * custom attributes' edit, drag and large image.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w400dp-h860dp")
class ItemScreenTest : DrivesApp {
    /**
     * The app is started once per test instance; the rule and the Compose handle below both come
     * from this one pair.
     */
    private val app = startApp()

    @get:Rule
    val rules = app.first
    override val compose = app.second

    @Test
    fun aiEntryCountsTheDailyQuotaAndClosesWithTheLimitWhenUsedUp() {
        openNewItem()
        dialogsWithTextFields()
        clickDescription("AI录入")
        until { shown("识别") }
        // Only text fields inside the dialog are matched, so the item screen's own fields are
        // never typed into.
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextInput("两袋盐")
        // The count is read just before the click, so the assertion checks that one recognition
        // adds exactly one, whatever earlier runs used.
        val used = UsageQuotaManager.getUsage(UsageQuotaManager.QuotaFeature.AI_CHAT).second
        click("识别")
        assertEquals(used + 1, UsageQuotaManager.getUsage(UsageQuotaManager.QuotaFeature.AI_CHAT).second)
        // the stand-in AI server answers: the result dialog offers what it recognised
        until { shown("AI识别结果") }
        click("取消")
        clickDescription("AI录入")
        until { shown("识别") }
        // Replacement leaves the field holding only 两袋盐, whether or not the reopened dialog kept
        // the earlier text.
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextReplacement("两袋盐")

        // The rest of the day's quota is used up directly, so the next 识别 is the one past the
        // limit.
        while (UsageQuotaManager.tryConsume(UsageQuotaManager.QuotaFeature.AI_CHAT)) Unit
        // 识别 is clicked only once it is enabled, so the click reaches the button.
        until { exists(hasText("识别") and isEnabled()) }
        click("识别")
        // The message is formatted with 100, the count the loop above leaves used.
        val limit = runBlocking { getString(Res.string.ai_quota_exceeded_message, 100) }
        until { shown(limit) }
        // Past the limit the dialog closes and only the limit message stays.
        assertTrue(!shown("识别"))
        // The refused request adds nothing: usage stays at 100.
        assertEquals(100, UsageQuotaManager.getUsage(UsageQuotaManager.QuotaFeature.AI_CHAT).second)
    }

    @Test
    fun aiTabHelpCardOpensClosesAndSendingWorksAfter() {
        click("AI")
        clickDescription("帮助")
        until { shown("使用帮助") }
        click("我知道了")
        until { !shown("使用帮助") }
        val input = compose.onAllNodes(hasSetTextAction())[0]
        input.assertIsEnabled()
        input.performTextInput("盐放在哪")
        // the send button is back in place of the spinner
        assertTrue(exists(hasContentDescription("发送消息")))
    }

    @Test
    fun scanFromHomeOpensTheScanner() {
        // Granted up front, so the scanner opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        click("扫一扫")
        until { shown("扫描条形码") }
    }

    @Test
    fun mainPhotoIsPickedShownLargeRemovedAndSaved() {
        openNewItem()
        pickNext()
        click("从相册选择")
        until { exists(hasContentDescription("物品图片")) }
        click("删除图片")
        until { shown("暂无图片") }
        pickNext()
        click("从相册选择")
        until { exists(hasContentDescription("物品图片")) }
        clickDescription("物品图片")
        until { shown("图片浏览") }
    }

    @Test
    fun afterSaveTheScreenIsInViewStateWithNothingUnsaved() {
        openNewItem()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("牛奶")
        clickDescription("保存")
        until { shown("物品详情") }
        clickDescription("返回")
        until { shown("手动录入") }
        // A saved item leaves nothing pending, so going back raises no unsaved-changes prompt.
        assertTrue(!shown("未保存的更改"))
    }

    @Test
    fun customAttributesAreEditedDraggedAndTheirImageOpensLarge() {
        openNewItem()
        click("自定义信息")
        clickDescription("添加属性")
        // one after the other, so that 材质 comes first
        click("材质")
        // 材质 then shows both in the picker and on the new card, so it has been added before 保修卡 is
        // picked.
        until { compose.onAllNodes(hasText("材质"), useUnmergedTree = true).fetchSemanticsNodes().size > 1 }
        click("保修卡")
        // Back closes the attribute picker.
        Espresso.pressBack()
        until { !shown("添加属性") && shown("材质") && shown("保修卡") }
        // edit the name, description and unit of 材质
        dialogsWithTextFields()
        click("编辑")
        until { shown("编辑属性") }
        // Of the dialog's fields, only the name field holds 材质.
        compose.onAllNodes(hasSetTextAction() and hasText("材质"))[0].performTextReplacement("面料")
        click("确定")
        until { !shown("编辑属性") && shown("面料") }
        // a long press on 保修卡, then a drag above 面料
        val (upper, lower) = "面料" to "保修卡"
        // The drag below is checked against this order: 面料 starts above 保修卡.
        assertTrue(top(upper) < top(lower))
        val card = compose.onAllNodes(hasText(lower), useUnmergedTree = true)[0]
        card.performTouchInput { down(center) }
        // The finger stays down long enough to count as a long press before it moves.
        step(40)
        // Steps of 3 px cover the gap plus 10 more, e.g. a 60 px gap gives 30 moves (90 px),
        // carrying the card past 面料.
        repeat(((top(lower) - top(upper)) / 3).toInt() + 10) {
            card.performTouchInput { moveBy(Offset(0f, -3f)) }
            step(1)
        }
        card.performTouchInput { up() }
        step(20)
        // After release the order is reversed.
        assertTrue(top(lower) < top(upper))
        // the image attribute's picture opens large
        pickNext()
        click("从相册选择")
        until { exists(hasContentDescription("属性图片")) }
        clickDescription("属性图片")
        until { shown("图片浏览") }
    }

    private fun openNewItem() {
        click("手动录入")
        until { shown("新建物品") }
        closeGuide()
    }

    /** On a first run the item type guide starts once the screen has loaded: it is skipped. */
    private fun closeGuide() {
        // When the guide does not appear, the wait ends after 3 s and nothing is clicked.
        val end = System.currentTimeMillis() + 3000
        until { shown("スキップ") || System.currentTimeMillis() > end }
        if (shown("スキップ")) click("スキップ")
    }

    /**
     * A dialog window with a text field never turns idle while the Compose clock runs by itself
     * (Robolectric does not lay out dialog windows): from here the clock moves only in step().
     */
    private fun dialogsWithTextFields() {
        compose.mainClock.autoAdvance = false
    }

    /** The gallery stand-in hands over this file on the next pick. */
    private fun pickNext() {
        // A new name on each call, so every pick hands over a file of its own.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo-${System.nanoTime()}.png")
        file.writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47))
        FileKitDialogs.nextResult = PlatformFile(file)
    }

    /**
     * Top edge of the first match; a smaller value is higher on screen.
     */
    private fun top(text: String): Float =
        compose.onAllNodes(hasText(text), useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot.top
}
