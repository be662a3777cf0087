package com.tc.recordanything.migration

import com.tc.recordanything.util.log.LogUtil

// Entity tables match on the exact "<keyword>.json" file name (so ItemTag.json is not taken for Tag), DAO tables on any file name containing the keyword.
fun detectJsonType(fileName: String): String {
    // Entity tables are checked before DAO tables, so a name matching both resolves to the entity
    // type.
    MigrationSchema.entityTables.forEach { (type, keywords) ->
        LogUtil.logger.log("MigrationConstants", "determineJsonType: $type ,keywords:$keywords ,fileName:$fileName")
        if (keywords.any { fileName.substringAfterLast('/').equals("$it.json", ignoreCase = true) }) return type
    }
    MigrationSchema.daoTables.forEach { (type, keywords) ->
        LogUtil.logger.log("MigrationConstants", "determineJsonType: $type ,keywords:$keywords ,fileName:$fileName")
        // This substring match is looser than the exact-name match above, so it must stay second.
        if (keywords.any { fileName.contains(it, ignoreCase = true) }) return type
    }
    // Names matching no keyword fall through to "unknown".
    return "unknown"
}
