package db

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import appcontext.AppContextHolder
import product.Database

/**
 * Opens the app's SQLDelight database file with the application context held by AppContextHolder;
 * the driver creates the schema on first open and runs Database.Schema migrations on upgrade.
 */
class DriverFactory {
    /**
     * The !! throws if AppContextHolder holds no context yet. Each call opens a new driver, so
     * callers go through DatabaseProvider.
     */
    fun createDriver(): SqlDriver =
        AndroidSqliteDriver(Database.Schema, AppContextHolder.get()!!, DATABASE_NAME)

    companion object {
        // Separate from the legacy ORMLite file product_reminder.db, which migration reads.
        const val DATABASE_NAME = "product.db"
    }
}
