/*
 * Sets up Koin dependency injection. initKoin starts the global Koin context, runs the caller's
 * configuration and then loads appModule. The module serves singletons, each built once on first
 * request and then shared: the database driver and Database, the barcode service, app info, the
 * repositories and the preference DAO. The two view models come from factories instead.
 */
package com.tc.recordanything.datamodel.di

import app.cash.sqldelight.db.SqlDriver
import com.tc.recordanything.migration.backup.BackupManagerFactory
import com.tc.recordanything.presenter.viewmodel.BackupViewModel
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ImportViewModel
import com.tc.recordanything.presenter.viewmodel.ItemRepository
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.services.BarcodeService
import com.tc.recordanything.util.AppInfo
import database.DatabaseProvider
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module
import product.Database

/**
 * startKoin throws if a global Koin context is already running, so this must be called only once
 * per process.
 */
fun initKoin(appDeclaration: KoinAppDeclaration = {}): KoinApplication {
    return startKoin {
        // The caller's declaration runs before the modules load, so any options it sets are in
        // place when appModule is registered.
        appDeclaration()
        modules(appModule)
    }
}

/**
 * Parameterless overload that passes an empty declaration to the version above.
 */
fun initKoin(): KoinApplication = initKoin {}

// 定义一个基础模块
val appModule = module {
    // Database related singletons
    // Both come from DatabaseProvider, so Koin and the provider's callers share one database.
    single<SqlDriver> { DatabaseProvider.driver }
    single<Database> { DatabaseProvider.getDatabase() }

    // Barcode service
    single<BarcodeService> { BarcodeService() }

    // 应用信息服务
    single { AppInfo() }

    // Repositories
    single { ItemRepository() }
    single { UserPreferenceDao() }
    single { ItemRepository() }
    single { CategoryRepository() }

    // 备份管理器和ViewModel
    factory { BackupViewModel(BackupManagerFactory.createCommonBackupManager()) }

    // ViewModels
    factory { ImportViewModel() }
}
