package app.migration;

import ge.c_2;

import java.util.Map;

/**
 * Each convert method returns Object and takes a c_2 as its last argument, so callers must cast
 * the result to the V2 entity.
 */
public interface DataMigrationConverter {
    Object convertProduct(
            com.tc.recordanything.migration.model.V1Product v1Product,
            com.tc.recordanything.migration.DataMigrationContract.ItemTypeMapping typeMapping,
            Map<String, String> imagePathMapping,
            c_2 $completion
    );

    // 默认参数桥接：mask 第 2 位置位时使用默认类型映射
    static Object convertProductWithDefaults(
            DataMigrationConverter self,
            com.tc.recordanything.migration.model.V1Product v1Product,
            com.tc.recordanything.migration.DataMigrationContract.ItemTypeMapping typeMapping,
            Map<String, String> imagePathMapping,
            c_2 $completion,
            int mask,
            Object ignored
    ) {
        // A non-null last argument is rejected, so this bridge only forwards calls made through
        // the interface.
        if (ignored != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: convertProduct");
        } else {
            // When bit value 2 of mask is set, the passed typeMapping is ignored and
            // ItemTypeMapping.DEFAULT is used; other bits have no effect.
            return self.convertProduct(
                    v1Product,
                    (mask & 2) != 0
                            ? com.tc.recordanything.migration.DataMigrationContract.ItemTypeMapping.DEFAULT
                            : typeMapping,
                    imagePathMapping,
                    $completion
            );
        }
    }
}
