package database

import app.cash.sqldelight.db.SqlDriver
import db.DriverFactory
import product.Database

/**
 * The one database of the app. Koin's SqlDriver and Database singletons are taken from here, so
 * every caller shares the same driver and connection.
 */
object DatabaseProvider {
    /**
     * Opened on first use; AppContextHolder must hold the application context by then.
     */
    val driver: SqlDriver by lazy { DriverFactory().createDriver() }

    /**
     * Built on the shared driver, so Database and direct driver users share one connection.
     */
    private val instance: Database by lazy { Database(driver) }

    /**
     * Opens the database early (ReminderApplication.onCreate), so schema creation or migration
     * runs at start rather than on the first query.
     */
    fun init() {
        // Reading instance forces both lazies and opens the file.
        getDatabase()
    }

    fun getDatabase(): Database = instance
}
