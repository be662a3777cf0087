/*
 * Builds a DataMigrator wired to file operations over the application instance and to the database
 * from DatabaseProvider, with an optional listener.
 */
package com.tc.recordanything.migration;

import com.tc.recordanything.view.ReminderApplication;

import database.DatabaseProvider;

import product.Database;

public final class MigrationManagerFactory {
  public static final MigrationManagerFactory INSTANCE = new MigrationManagerFactory();

  /**
   * A null listener is passed through unchanged to the new manager.
   */
  public final DataMigrator createManager(MigrationListener listener) {
    ReminderApplication reminderApplication = ReminderApplication.Companion.getInstance();
    AndroidFileOperations fileOperations = new AndroidFileOperations(reminderApplication);
    Database database = DatabaseProvider.INSTANCE.getDatabase();
    return new CommonDataMigrationManager(database, fileOperations, listener);
  }

  /**
   * Setting bit 0 of mask discards the passed listener and uses null instead; marker is never
   * read.
   */
  public static DataMigrator createManager$default(MigrationManagerFactory migrationManagerFactory, MigrationListener migrationListener, int mask, Object marker) {
    if ((mask & 1) != 0) {
      migrationListener = null;
    }
    return migrationManagerFactory.createManager(migrationListener);
  }
}
