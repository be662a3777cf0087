package com.tc.recordanything.migration.backup;

import com.tc.recordanything.migration.model.BackupConfig;

import kotlin.coroutines.Continuation;

public interface BackupRunner {
    /**
     * Bridge for callers that leave out optional arguments: bit 2 of mask means the listener was
     * omitted and null is passed instead. A non-null marker means a super call, which is refused.
     */
    static Object performBackup$default(BackupRunner backupRunner, BackupConfig backupConfig, BackupListener backupListener, Continuation continuation, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: performBackup");
        }
        return backupRunner.performBackup(backupConfig, (mask & 2) != 0 ? null : backupListener, continuation);
    }

    Object listBackups(Continuation continuation);

    Object performBackup(BackupConfig backupConfig, BackupListener backupListener, Continuation continuation);

    Object restoreBackup(String backupId, Continuation continuation);
}
