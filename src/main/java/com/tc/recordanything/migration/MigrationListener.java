/*
 * Callbacks for a named start, per-name integer progress, and a final MigrationProgress.
 */
package com.tc.recordanything.migration;

public interface MigrationListener {
  void onMigrationStarted(String name);

  void onTableProgress(String name, int progress);

  void onMigrationFinished(MigrationProgress migrationProgress);
}
