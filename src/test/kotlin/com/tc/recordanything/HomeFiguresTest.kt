package com.tc.recordanything

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.AnnotatedString
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import database.DatabaseProvider
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import product.UsageRecord
import java.time.Duration

/**
 * From the start: the home month figures for items added and discarded this month, the item
 * actions 拷贝 and 新建, and the usage amount on the statistics screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w400dp-h860dp")
class HomeFiguresTest {
    private val app = startApp()

    @get:Rule
    val rules = app.first
    private val compose = app.second
    private val repository = ItemRepository()
    private val now = Clock.System.now().epochSeconds

    // the database stays open in the process while each test starts the app anew: the items a test added go with it
    @After
    fun deleteItems() {
        runBlocking { repository.getAllItemsNotArchived().forEach { repository.deleteItem(it.item_id) } }
    }

    /** Items are set up through the repository, as the item screen saves them. */
    private fun addItem(id: String, name: String, price: Double) = runBlocking {
        repository.saveItem(newItem(id, name).copy(price = price, purchase_date = now), emptyList(), emptyList(), false)
    }

    @Test
    fun itemsAddedTodayCountInNewThisMonthAndDiscardInWaste() {
        addItem("milk", "牛奶", 10.0)
        addItem("bread", "面包", 5.0)
        addItem("battery", "旧电池", 3.0)
        // added last year: not new this month
        DatabaseProvider.driver.execute(null, "UPDATE Item SET created_at = ? WHERE item_id = ?", 2) {
            bindLong(0, now - 400L * 24 * 3600)
            bindString(1, "battery")
        }

        openNewThisMonthList()
        waitForText("面包")
        assertEquals(1, compose.onAllNodesWithText("牛奶").fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithText("旧电池").fetchSemanticsNodes().size)

        // discard 牛奶 from its item screen
        openItem("牛奶")
        clickDescription("操作菜单")
        click("丢弃")
        click("丢弃")
        waitFor { repository.getItemByIdBlocking("milk").status == -8000L }
        back()
        waitForText("面包")
        back()

        waitFor { figure("本月新增", "2") }
        waitFor { figure("本月浪费", "¥10") }
    }

    @Test
    fun copyOpensAnEditableCopyThatSaves() {
        addItem("milk", "牛奶", 10.0)
        openNewThisMonthList()
        openItem("牛奶")
        clickDescription("操作菜单")
        click("拷贝")
        skipGuide()
        // the name field: the only one that holds 牛奶
        waitFor { skipShownGuide(); exists(hasSetTextAction() and editableText("牛奶")) }
        compose.onNode(hasSetTextAction() and editableText("牛奶")).assertIsEnabled()
        clickDescription("保存")
        waitFor { runBlocking { repository.getAllItemsNotArchived() }.count { it.name == "牛奶" } == 2 }
    }

    @Test
    fun newOpensAnEmptyForm() {
        addItem("milk", "牛奶", 10.0)
        openNewThisMonthList()
        openItem("牛奶")
        clickDescription("操作菜单")
        click("新建")
        skipGuide()
        waitFor { skipShownGuide(); exists(hasText("物品名称") and hasSetTextAction() and editableText("")) }
        compose.onNodeWithContentDescription("保存").assertExists()
    }

    @Test
    fun usageAmountReadsInTheUnitShown() {
        runBlocking {
            repository.saveItem(
                newItem("water", "纯净水").copy(
                    quantity = 2, quantity_unit = "瓶", usage_unit = "毫升", unit_conversion_rate = 1000.0,
                    quantity_used = 1900.0, status = 3000, price = 4.0, purchase_date = now
                ),
                emptyList(), emptyList(), false
            )
            repository.insertUsageRecord(
                UsageRecord(0, "use-1", "water", 1900.0, "毫升", "CONSUMPTION", null, now, null, null, now, now, 0, null)
            )
        }
        click("统计复盘")
        waitForText("使用1次（1.90升）", substring = true)
    }

    /** The 本月新增 figure opens its list. */
    private fun openNewThisMonthList() {
        click("本月新增")
        skipGuide()
    }

    /** Opens an item of the list and waits until its screen has loaded it: the menu acts on the loaded item. */
    private fun openItem(name: String) {
        click(name)
        waitForText("物品详情")
        waitForText(name)
    }

    /**
     * The guides not yet shown (list, item screen) come one after another, half a second after a
     * screen shows or resumes (the process keeps which were shown, so it depends on the tests
     * before); each is skipped.
     */
    private fun skipGuide() {
        repeat(4) {
            repeat(10) { step() }
            if (exists(hasText("スキップ"))) click("スキップ")
        }
    }

    /** A guide over the screen (its steps come one after another) hides what lies below: skipped. */
    private fun skipShownGuide() {
        if (exists(hasText("スキップ"))) compose.onAllNodesWithText("スキップ").onFirst().performClick()
    }

    private fun ItemRepository.getItemByIdBlocking(id: String) = runBlocking { getItemById(id)!! }

    private fun editableText(text: String) =
        SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString(text))

    /** A home figure: its label and its value in one clickable node. */
    private fun figure(label: String, value: String) = exists(hasText(label) and hasText(value))

    // unlike DrivesApp's click and until: waitForApp rounds of 100 ms of clock each, no dialog layout: the pace its guide skipping was tuned to
    private fun exists(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text).onFirst().performClick()
        step()
    }

    private fun clickDescription(description: String) {
        waitFor { compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(description))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(description).performClick()
        step()
    }

    private fun back() {
        compose.activity.onBackPressedDispatcher.onBackPressed()
        step()
    }

    /** Moves the Compose clock and the main looper together, so timed work in screens runs. */
    private fun step() {
        repeat(5) {
            compose.mainClock.advanceTimeBy(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun waitFor(condition: () -> Boolean) = waitForApp {
        step()
        condition()
    }
}
