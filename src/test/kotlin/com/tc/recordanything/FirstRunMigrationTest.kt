/*
 * Writes a dish and a product into the database, then starts the app and checks what it shows
 * afterwards. One test opens the dish tab and reads its count of drawable dishes; the other reads
 * the flour back through ItemRepository.
 */
package com.tc.recordanything

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tc.recordanything.db.DatabaseHelper
import com.tc.recordanything.db.dao.Dish
import com.tc.recordanything.db.dao.Product
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** A phone with the old version's database: the start migrates it before the tabs load their data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w400dp-h860dp")
class FirstRunMigrationTest {
    private val app = startApp()

    /** The old version left a dish and a 500 g bag of flour with 200 g used behind. */
    private val oldDatabase = object : ExternalResource() {
        override fun before() {
            DatabaseHelper.instance.getDao(Dish::class.java).create(Dish().apply {
                setDishName("红烧肉")
                setDishId("old-dish-1")
            })
            DatabaseHelper.instance.getDao(Product::class.java).create(Product().apply {
                productName = "面粉"
                barCode = ""
                expirationDate = Date()
                quantity = 500
                quantityUnit = "克"
                quantityUsed = 200
            })
        }
    }

    /**
     * oldDatabase is the outer rule, so its rows are written before startApp's providers, servers
     * and activity come up; the other order would start the app on an empty database.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(oldDatabase).around(app.first)

    @Test
    fun dishTabCountsTheMigratedDishes() {
        val compose = app.second
        waitForApp { compose.onAllNodesWithText("菜品").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("菜品").performClick()
        // The count line appears after the tab has loaded, so the wait matches any text containing
        // 可抽选; the exact check then expects the one dish.
        waitForApp { compose.onAllNodesWithText("可抽选", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("可抽选 1 个菜品").assertExists()
    }

    @Test
    fun aMigratedProductKeepsItsUsedQuantityInItsUnit() {
        // The flour may not be readable as soon as the test starts, so the test polls until it is.
        waitForApp { ItemRepository().getAllItems().any { it.name == "面粉" } }
        val flour = ItemRepository().getAllItems().single { it.name == "面粉" }
        assertEquals("克", flour.usage_unit)
        // The 200 used stays 200.0 in 克, not a converted figure such as 0.2; the 0.0 delta demands
        // an exact match.
        assertEquals(200.0, flour.quantity_used!!, 0.0)
    }
}
