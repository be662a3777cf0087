package com.tc.recordanything.migration;

import ge.c_2;

public interface DataMigrator {
  /**
   * Returns through the continuation, so callers must run inside a suspending context.
   */
  Object migrateVersion(String name, DataMigrationContract.DataVersion dataVersion, c_2 continuation);

  Object migrateSource(String name, MigrationSource migrationSource, c_2 continuation);
}
