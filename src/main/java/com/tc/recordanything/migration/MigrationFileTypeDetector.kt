package com.tc.recordanything.migration

import com.tc.recordanything.util.log.LogUtil

// Entity tables match on "<keyword>.json" file names, DAO tables on any file name containing the keyword.
fun detectJsonType(fileName: String): String {
    // Entity tables are checked before DAO tables, so a name matching both resolves to the entity
    // type.
    MigrationSchema.entityTables.forEach { (type, keywords) ->
        LogUtil.logger.log("MigrationConstants", "determineJsonType: $type ,keywords:$keywords ,fileName:$fileName")
        if (keywords.any { fileName.endsWith("$it.json", ignoreCase = true) }) return type
    }
    MigrationSchema.daoTables.forEach { (type, keywords) ->
        LogUtil.logger.log("MigrationConstants", "determineJsonType: $type ,keywords:$keywords ,fileName:$fileName")
        // This substring match is looser than the suffix match above, so it must stay second.
        if (keywords.any { fileName.contains(it, ignoreCase = true) }) return type
    }
    // Names matching no keyword fall through to "unknown".
    return "unknown"
}
