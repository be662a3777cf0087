/*
 * Lists the reasons an automatic backup may be requested.
 */
package com.tc.recordanything.migration.backup

enum class AutoBackupReason {
    APP_START,
    USER_ENABLE,  // 用户开启
    FORCE      // 强制备份
}
