/*
 * Callback receiving backup progress results and plain status message updates.
 */
package com.tc.recordanything.migration.backup;

public interface BackupListener {
    void onResult(BackupProgress backupProgress);

    void onStatus(String message);
}
