@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.tc.recordanything

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import product.UsageRecord

/**
 * Item list type tabs, usage records by type with their summary, the usage dialog's error and the
 * statistics range wheel, each driven from the home screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w400dp-h860dp")
class ItemListUsageTest : DrivesApp {
    private val app = startApp()

    @get:Rule
    val rules = app.first
    override val compose = app.second

    @Test
    fun itemListShowsTheHighlightedTypeAndCountsAllItems() {
        save("list-milk", "牛奶", 0)
        save("list-towel", "毛巾", 0)
        save("list-phones", "耳机", 2)
        save("list-coat", "外套", 1)
        click("我的物品")
        // on open the list can show every type for a moment (its restored sort resets the filters) before it follows its tab
        until { shown("牛奶") && shown("毛巾") && !shown("耳机") }

        click("电子产品")
        until { shown("耳机") && !shown("牛奶") }
        val all = ItemRepository().getAllItems()
        for ((name, type) in listOf("通用物品" to 0L, "电子产品" to 2L, "衣服" to 1L)) {
            val count = all.count { it.item_type_id == type }
            until { nodes().any { it.texts().containsAll(listOf(name, "($count)")) } }
        }

        // a search makes 重置 appear; resetting keeps the highlighted type
        setText("耳")
        click("重置")
        until { !shown("耳") && shown("耳机") }
        assertEquals(false, shown("牛奶"))
    }

    @Test
    fun usageRecordsFollowTheTypeTabAndTheSummaryFollowsEdits() {
        save("use-bread", "面包", 0, used = 1.0)
        save("use-keyboard", "键盘", 2, used = 2.0)
        click("使用记录")
        until { shown("面包") }
        assertEquals(false, shown("键盘"))

        click("电子产品")
        until { shown("键盘") && !shown("面包") && shown("1次 · x2 · 累计1次") }

        // edit: a rejected 0, then a valid 1
        click("撤回&修改")
        until { shown("编辑使用记录") && field() == "2.0" }
        setText("0")
        click("确定")
        until { shown("使用数量必须大于0") }
        setText("1")
        until { !shown("使用数量必须大于0") }
        click("确定")
        until { !shown("编辑使用记录") && shown("1次 · x1 · 累计1次") }

        // withdraw
        click("撤回&修改")
        until { shown("编辑使用记录") }
        click("撤回")
        until { !shown("编辑使用记录") && shown("0次 · x0 · 累计0次") && !shown("键盘") }
    }

    @Test
    fun withdrawingARecordGivesBackItsAmountInTheItemsUsageUnit() {
        runBlocking {
            val repository = ItemRepository()
            val flour = newItem("use-flour", "面粉").copy(usage_unit = "克", unit_conversion_rate = 1000.0, quantity_used = 500.0)
            repository.saveItem(flour, emptyList(), emptyList(), false)
            val now = Clock.System.now().epochSeconds
            repository.insertUsageRecord(
                UsageRecord(0, "r-use-flour", "use-flour", 0.5, "千克", "CONSUMPTION", null, now, null, null, now, now, 0, null)
            )
        }
        click("使用记录")
        click("撤回&修改")
        until { shown("编辑使用记录") }
        click("撤回")
        until { !shown("编辑使用记录") }
        assertEquals(0.0, ItemRepository().getAllItems().single { it.item_id == "use-flour" }.quantity_used!!, 0.0)
    }

    @Test
    fun tappingAWheelRowPicksItsDate() {
        click("统计复盘")
        until { shown("自定义") }
        click("自定义")
        until { shown("自定义时间段") && shown("2 月") }
        val year = Clock.System.now().toString().take(4)
        step(40) // the picker ignores its wheels for its first 500 ms
        click("2 月")
        until { shown("${year}年2月1日") }
        click("确定")
        until { shown("按年月") && shown("${year}年2月1日") && shown("${year}年12月31日") }
    }

    private fun save(id: String, name: String, type: Long, used: Double? = null) = runBlocking {
        val repository = ItemRepository()
        repository.saveItem(newItem(id, name).copy(item_type_id = type, quantity = 5), emptyList(), emptyList(), false)
        if (used != null) {
            val now = Clock.System.now().epochSeconds
            repository.insertUsageRecord(
                UsageRecord(0, "r-$id", id, used, "个", "CONSUMPTION", null, now, null, null, now, now, 0, null)
            )
        }
    }

    /*
     * The screens are read and driven through the semantics of every window (dialogs included), as
     * accessibility does: the test rule's finders wait for an idle that a dialog with a text field
     * never reaches under Robolectric. Hence its own shown, click and screenTexts.
     */

    private fun SemanticsNode.texts() =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text }

    private fun nodes(): List<SemanticsNode> {
        layoutDialogs()
        return composeRoots().flatMap { withDescendants(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun withDescendants(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::withDescendants)

    override fun shown(text: String) = nodes().any { text in it.texts() }

    override fun screenTexts() = nodes().flatMap { it.texts() }

    /** Taps the last node showing [text] that can be tapped, skipping a first-run coach mark first. */
    override fun click(text: String) {
        until { shown(text) }
        while (shown("スキップ")) act("スキップ")
        act(text)
    }

    private fun act(text: String) {
        val node = nodes().last { text in it.texts() && it.config.contains(SemanticsActions.OnClick) }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        step(5)
    }

    private fun setText(value: String) {
        val node = nodes().last { it.config.contains(SemanticsActions.SetText) }
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        step(5)
    }

    private fun field() = nodes().lastOrNull { it.config.contains(SemanticsActions.SetText) }
        ?.config?.getOrNull(SemanticsProperties.EditableText)?.text
}
