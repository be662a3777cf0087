/*
 * Checks the app's data layer on Robolectric in three groups. The first is the database that the
 * app's start seeds. The second is one item's full lifecycle through ItemRepository. The third is
 * the pure rules for expiry, dates, amounts as text, unit conversion and the AI query prompt. In
 * the repository test each call builds on the one before: the row saved first is then read,
 * changed, archived and removed in that order. The file-level newItem builds a bare Item that each
 * case copies, setting only the fields it needs.
 */
package com.tc.recordanything

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.services.bizutil.IntentPromptBuilder
import com.tc.recordanything.services.model.AIQueryIntentResult
import com.tc.recordanything.util.ExpiryCalculationUtil
import com.tc.recordanything.util.NumberFormatUtils
import com.tc.recordanything.util.ProductUnitHelper
import com.tc.recordanything.util.formatDate
import com.tc.recordanything.util.parseToUnixSeconds
import database.DatabaseProvider
import db.DriverFactory
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import product.Item
import product.ItemAttribute

/** The app's start leaves a database with the seeded rows, and the first-run templates in it. */
@RunWith(RobolectricTestRunner::class)
class StartSeedsDatabaseTest {
    /**
     * Built when JUnit constructs the instance, which happens once per test method; the first
     * element of the pair serves as the rule below.
     */
    private val app = startApp()

    @get:Rule
    val rules = app.first

    @Test
    fun startSeedsCategoriesTypesAndTemplates() {
        val db = DatabaseProvider.getDatabase()
        // The template count is polled rather than read at once, so the categories and types below
        // are checked only after all 16 templates whose ids start with tmpl_ exist.
        waitForApp {
            db.item_attribute_templateQueries.getAllAttributeTemplates().executeAsList()
                .count { it.template_id.startsWith("tmpl_") } == 16
        }
        val categories = db.item_categoryQueries.getAllItemCategories().executeAsList()
        // Each owner type from 0 to 5 must appear and no other may; several categories sharing one
        // owner type still pass, since only the set is compared.
        assertEquals((0L..5L).toSet(), categories.map { it.category_owner_type }.toSet())
        assertEquals(4, db.item_typeQueries.getAllItemTypes().executeAsList().size)
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The database must exist as a file under the app's database path, not only in memory.
        assertTrue(context.getDatabasePath(DriverFactory.DATABASE_NAME).exists())
    }
}

/** An item with attributes goes through ItemRepository: save, read back, update, archive, delete. */
@RunWith(RobolectricTestRunner::class)
class ItemRepositoryTest {
    @Test
    fun itemLifecycle() = runBlocking {
        val repository = ItemRepository()
        val item = newItem("item-1", "牛奶")
        // The third argument ties the attribute to item-1, and the fifth is the value read back
        // below as value_.
        val attribute = ItemAttribute(
            0, "attr-1", "item-1", "tmpl_brand", "某品牌", 1, 0, null, 1, 1,
            "品牌", null, "TEXT", null, null, 0
        )
        assertTrue(repository.saveItem(item, listOf(attribute), emptyList(), false))

        val saved = repository.getItemWithDetails("item-1")!!
        assertEquals("牛奶", saved.item.name)
        assertEquals(listOf("某品牌"), saved.attributes.map { it.value_ })

        // The update is a copy of the row read back, so fields not named keep their stored values;
        // quantity 3 is read back as 3L.
        assertTrue(repository.updateItem(saved.item.copy(name = "酸奶", quantity = 3)))
        assertEquals("酸奶", repository.getItemById("item-1")!!.name)
        assertEquals(3L, repository.getItemById("item-1")!!.quantity)

        // Archiving sets archived to 1 and hides the item from getAllItemsNotArchived, yet
        // getItemById still returns it.
        assertTrue(repository.setArchiveStatus("item-1", true))
        assertEquals(1L, repository.getItemById("item-1")!!.archived)
        assertFalse(repository.getAllItemsNotArchived().any { it.item_id == "item-1" })

        assertTrue(repository.deleteItem("item-1"))
        // After deleteItem, getItemById returns null rather than throwing.
        assertNull(repository.getItemById("item-1"))
    }
}

/** The rules the data rests on: expiry from production date and shelf life, unit conversion, amounts
 * as text, the AI query prompt. */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    // each test method starts the application anew; Android starts it once per process
    @After
    fun stopApp() = stopKoin()

    @Test
    fun expiryIsProductionDatePlusShelfLife() {
        val item = newItem("i", "x").copy(production_date = 1_000L, shelf_life_hours = 48.0)
        // Production date 1000 plus 48 hours gives 1000 + 172800 = 173800 seconds.
        assertEquals(1_000L + 48 * 3600, ExpiryCalculationUtil.computeExpirationTime(item))
        assertNull(ExpiryCalculationUtil.computeExpirationTime(item.copy(shelf_life_hours = null)))
        // A production date of 0 counts as unset, so it yields no expiry, just as a missing shelf
        // life does.
        assertNull(ExpiryCalculationUtil.computeExpirationTime(item.copy(production_date = 0L)))
        // toHours accepts the unit in Chinese or English, and a month counts as 30 days, so 3 days
        // give 72 hours and 2 months give 1440.
        assertEquals(3 * 24L, ExpiryCalculationUtil.toHours(3, "天"))
        assertEquals(2 * 30 * 24L, ExpiryCalculationUtil.toHours(2, "months"))
    }

    @Test
    fun aDateAsFormatDateWritesItParsesBack() {
        // The date has no leading zeros and must come back the same after a round trip through
        // Unix seconds.
        assertEquals("2024-3-5", "2024-3-5".parseToUnixSeconds().formatDate())
    }

    @Test
    fun aNegativeAmountKeepsItsSignInFront() {
        assertEquals("-1.25", NumberFormatUtils.formatDecimal(-1.25))
        // formatNumber pads -0.5 to two decimals, giving -0.50.
        assertEquals("-0.50", NumberFormatUtils.formatNumber(-0.5))
    }

    /** The AI query's prompt shows the model answers that the reply parser reads. */
    @Test
    fun theQueryPromptsExampleAnswersParse() = runBlocking {
        // Lenient and ignoring unknown keys, so an example answer only has to supply the fields
        // that RecognizedQuery declares.
        val json = Json { ignoreUnknownKeys = true; isLenient = true }
        val answers = IntentPromptBuilder.buildIntentPrompt("牛奶在哪").lines().filter { it.startsWith("返回：") }
        // More than 30 example lines are required, so a prompt that loses its examples fails here.
        assertTrue(answers.size > 30)
        // Decoding throws on any answer that is not a JSON list of RecognizedQuery, and that throw
        // fails the test.
        answers.forEach { json.decodeFromString(ListSerializer(AIQueryIntentResult.RecognizedQuery.serializer()), it.removePrefix("返回：")) }
    }

    @Test
    fun unitConversionStaysWithinItsGroup() {
        assertEquals(2000.0, ProductUnitHelper.convertQuantity(2.0, "千克", "克"), 1e-9)
        assertEquals(0.5, ProductUnitHelper.convertQuantity(500.0, "毫升", "升"), 1e-9)
        // across groups nothing is converted
        assertEquals(2.0, ProductUnitHelper.convertQuantity(2.0, "千克", "毫升"), 1e-9)
        // Stock in the base unit is quantity times rate, 3 × 4 = 12. With 15 already used, more
        // than the 12 held, the remaining stock is 0 rather than -3.
        val item = newItem("i", "x").copy(quantity = 3, unit_conversion_rate = 4.0, quantity_used = 15.0)
        assertEquals(12.0, ProductUnitHelper.calculateStockInBase(item), 1e-9)
        assertEquals(0.0, ProductUnitHelper.calculateRemainingStock(item), 1e-9)
    }
}

/**
 * The positional arguments follow Item's constructor order; tests copy the result to change only
 * the fields a case depends on.
 */
fun newItem(id: String, name: String) = Item(
    0, id, name, null, null, 0, null, null, null, null, null, null, null, null, null, null,
    1, "个", null, "个", 0.0, 1.0, 0, null, 0, null, 0, null, 0, null, null, null, 1, 1, 0, null, 0
)
