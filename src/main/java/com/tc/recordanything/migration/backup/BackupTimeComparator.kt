/*
 * Orders backup entries by backupTime with the newest first, by passing the two arguments to
 * compareValues in swapped order.
 */
package com.tc.recordanything.migration.backup

import com.tc.recordanything.migration.model.BackupFileInfo

import java.util.Comparator

class BackupTimeComparator : Comparator<BackupFileInfo> {
    override fun compare(o1: BackupFileInfo, o2: BackupFileInfo): Int {
        return compareValues(o2.backupTime, o1.backupTime) // 降序排列
    }
}
