package com.tc.recordanything

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tc.recordanything.db.DatabaseHelper
import com.tc.recordanything.db.dao.Dish
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A phone with the old version's database: the start migrates it before the tabs load their data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w400dp-h860dp")
class FirstRunMigrationTest {
    private val app = startApp()

    /** The old version left a dish behind. */
    private val oldDatabase = object : ExternalResource() {
        override fun before() {
            DatabaseHelper.instance.getDao(Dish::class.java).create(Dish().apply {
                setDishName("红烧肉")
                setDishId("old-dish-1")
            })
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(oldDatabase).around(app.first)

    @Test
    fun dishTabCountsTheMigratedDishes() {
        val compose = app.second
        waitForApp { compose.onAllNodesWithText("菜品").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("菜品").performClick()
        waitForApp { compose.onAllNodesWithText("可抽选", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("可抽选 1 个菜品").assertExists()
    }
}
