/*
 * Declares one operation that turns a V1 product, a type mapping and an image path map into a V2
 * Item, plus a static helper that calls it on any implementation.
 */
package app.migration;

import java.util.Map;

/**
 * Converts V1 records to V2 entities.
 */
public interface DataMigrationConverter {
    product.Item convertProduct(
            com.tc.recordanything.migration.model.V1Product v1Product,
            com.tc.recordanything.migration.DataMigrationContract.ItemTypeMapping typeMapping,
            Map<String, String> imagePathMapping
    );

    // 默认参数桥接：mask 第 2 位置位时使用默认类型映射
    static product.Item convertProductWithDefaults(
            DataMigrationConverter self,
            com.tc.recordanything.migration.model.V1Product v1Product,
            com.tc.recordanything.migration.DataMigrationContract.ItemTypeMapping typeMapping,
            Map<String, String> imagePathMapping,
            int mask,
            Object ignored
    ) {
        // Any non-null final argument throws UnsupportedOperationException and nothing is
        // converted.
        if (ignored != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: convertProduct");
        } else {
            // Only mask bit value 2 is tested, so masks 2 and 3 substitute DEFAULT and ignore the
            // passed typeMapping, while 0 and 1 keep it; the other arguments are passed through
            // unchanged.
            return self.convertProduct(
                    v1Product,
                    (mask & 2) != 0
                            ? com.tc.recordanything.migration.DataMigrationContract.ItemTypeMapping.DEFAULT
                            : typeMapping,
                    imagePathMapping
            );
        }
    }
}
