/*
 * Turns V1 migration records (products, categories, dishes and usage records) into V2 Item,
 * ItemCategory, ItemAttribute and UsageRecord objects. Each convert method reads the V1 getters,
 * converts the values and calls the V2 constructor positionally. Product, category and dish
 * conversions replace missing ids with random ids from generateId and missing names with fixed
 * placeholder text. Date strings become Unix seconds through DateTimeUtils, and millisecond
 * timestamps become seconds by dividing by 1000. Image references are resolved by taking the file
 * name from a V1 path and looking it up in a caller-supplied map. The class holds no fields.
 */
package app.migration;


import com.tc.recordanything.migration.DataMigrationContract;
import com.tc.recordanything.migration.model.V1Dish;
import com.tc.recordanything.migration.model.V1Product;
import com.tc.recordanything.migration.model.V1ProductCategory;
import com.tc.recordanything.migration.model.V1ProductUsedRecord;
import com.tc.recordanything.util.DateTimeUtils;
import com.tc.recordanything.util.ItemStatusUtil;
import com.tc.recordanything.util.log.LogUtil;

import java.util.Map;

import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlinx.datetime.Clock;

import product.Item;
import product.ItemAttribute;
import product.ItemCategory;
import product.UsageRecord;

/**
 * 数据迁移转换器实现：将 V1 数据转换为 V2 实体。
 */
public final class DataMigrationConverterImpl implements DataMigrationConverter {

    /**
     * The V1 batch number fills both the item id and the batch number, and a random id replaces it
     * only for the id and only when it is null. The item type comes solely from typeMapping, never
     * from a product field.
     */
    @Override
    public Item convertProduct(
            V1Product v1Product,
            DataMigrationContract.ItemTypeMapping typeMapping,
            Map<String, String> imagePathMapping
    ) {
        LogUtil.logger.debug("DataMigration", "开始转换产品: " + v1Product.getProductName());
        // Only the barcode image file name is matched, so a path "a/b/c.jpg" looks up "c.jpg" in
        // imagePathMapping. A null path or a missing key leaves the matched path null.
        String barCodeFileName = v1Product.getBarCodeImgUrl() != null
                ? extractFileName(v1Product.getBarCodeImgUrl()) : null;
        String matchedImagePath = barCodeFileName != null
                ? imagePathMapping.get(barCodeFileName) : null;
        LogUtil.logger.debug("DataMigration", "产品转换前 v1Product: " + v1Product);

        double quantityUsed = v1Product.getQuantityUsed();
        // Purchase, expiration, open and production date strings each become Unix seconds. Shelf
        // life is derived separately from the production and expiration strings.
        long createdAt = DateTimeUtils.INSTANCE.parseToUnixSeconds(v1Product.getPurchaseDate());
        long expiredAt = DateTimeUtils.INSTANCE.parseToUnixSeconds(v1Product.getExpirationDate());
        long openedAt = DateTimeUtils.INSTANCE.parseToUnixSeconds(v1Product.getOpenDate());
        long productionDate = DateTimeUtils.INSTANCE.parseToUnixSeconds(v1Product.getProductDate());
        Double shelfLifeHours = this.calculateShelfLifeHours(
                v1Product.getProductDate(), v1Product.getExpirationDate());

        String itemId = v1Product.getBatchNumber();
        String itemIdNonNull = itemId == null ? this.generateId("item") : itemId;
        String itemName = v1Product.getProductName();
        String itemNameNonNull = itemName == null ? "未命名产品" : itemName;
        String barcode = v1Product.getBarCode();
        String batchNumber = v1Product.getBatchNumber();
        long itemTypeId = typeMapping.getTypeId();
        String itemCategoryId = v1Product.getProductCategoryId();
        String locationId = v1Product.getLocationCategoryId();
        String storageMethodId = this.mapStorageMethod(v1Product.getStorageMethod());
        String quantityUnit = v1Product.getQuantityUnit();
        // The V1 quantity is an int and is widened to double for the V2 constructor.
        int quantityPerUnit = v1Product.getQuantity();
        double purchasePrice = v1Product.getPrice();
        int deleteStatus = v1Product.getStatus();
        String remarks = v1Product.getDescription();
        // V1 create and update times are treated as milliseconds, so 1700000000123 becomes
        // 1700000000, with the remainder truncated.
        long createdAtSec = v1Product.getCreateTime() / 1000L;
        long updatedAtSec = v1Product.getUpdateTime() / 1000L;

        // Arguments are positional, mixing mapped values with fixed literals such as 1L with unit
        // "个" and currency "CNY". Reordering the Item constructor parameters would shift these
        // values into the wrong fields without a compile error wherever types match.
        Item v2Item = new Item(
                0L,
                itemIdNonNull,
                itemNameNonNull,
                barcode,
                batchNumber,
                itemTypeId,
                itemCategoryId,
                locationId,
                storageMethodId,
                createdAt,
                expiredAt,
                openedAt,
                shelfLifeHours,
                productionDate,
                matchedImagePath,
                null,
                1L,
                "个",
                null,
                quantityUnit,
                quantityUsed,
                (double) quantityPerUnit,
                0L,
                purchasePrice,
                0L,
                "CNY",
                deleteStatus,
                remarks,
                0L,
                null,
                null,
                null,
                createdAtSec,
                updatedAtSec,
                0L,
                null,
                0L
        );
        LogUtil.logger.debug("DataMigration", "产品转换完成 V2: " + v2Item);
        return v2Item;
    }

    /**
     * The id comes from ItemStatusUtil.newRandomId() alone, so items, categories and dishes share
     * one id format whatever prefix is passed.
     */
    public final String generateId(String prefix) {
        return ItemStatusUtil.INSTANCE.newRandomId();
    }

    /**
     * Maps the five V1 storage labels to fixed ids by exact string match. Null, any other text, or
     * a label with extra spaces yields null.
     */
    public final String mapStorageMethod(String v1StorageMethod) {
        if (v1StorageMethod == null) return null;
        switch (v1StorageMethod) {
            case "常温": return "cat_storage_normal";
            case "冷藏": return "cat_storage_refrigerated";
            case "冷冻": return "cat_storage_frozen";
            case "阴凉通风": return "cat_storage_dry";
            case "无要求": return "cat_storage_no_care";
            default: return null;
        }
    }

    // 取路径中最后一个 '/' 或 '\' 之后的文件名
    public final String extractFileName(String path) {
        if (path == null) return "";
        // The third argument is the fallback when no separator exists, so a bare name passes
        // through. Stripping '/' first and then '\' handles mixed separators: "x/y\z.png" becomes
        // "y\z.png" and then "z.png".
        String noSlash = StringsKt.substringAfterLast(path, '/', path);
        return StringsKt.substringAfterLast(noSlash, '\\', noSlash);
    }

    /**
     * A missing id is replaced by a random id and a missing name by a placeholder. The parent id
     * and level are copied as they are, and the third constructor argument is an empty string.
     */
    public ItemCategory convertCategory(
            V1ProductCategory v1Category
    ) {
        LogUtil.logger.debug("DataMigration", "开始转换分类: " + v1Category.getName());
        long itemTypeId = 0L;
        // Category type codes 1 and 2 map to V2 type ids 4 and 3. Code 0 and any unknown code map
        // to 0.
        switch (v1Category.getCategoryType()) {
            case 0: itemTypeId = 0L; break;
            case 1: itemTypeId = 4L; break;
            case 2: itemTypeId = 3L; break;
            default: itemTypeId = 0L; break;
        }
        LogUtil.logger.debug("DataMigration", "分类类型映射: V1=" + v1Category + " -> V2=" + itemTypeId);

        String categoryId = v1Category.getCategoryId();
        String categoryIdNonNull = categoryId == null ? this.generateId("cat") : categoryId;
        String name = v1Category.getName();
        String nameNonNull = name == null ? "未命名分类" : name;
        String parentId = v1Category.getParentId();
        long level = v1Category.getLevel();
        long createdAt = v1Category.getCreateTime() / 1000L;
        long updatedAt = v1Category.getUpdateTime() / 1000L;

        ItemCategory v2Category = new ItemCategory(
                0L,
                categoryIdNonNull,
                "",
                nameNonNull,
                parentId,
                level,
                itemTypeId,
                createdAt,
                updatedAt,
                0L
        );
        // The owner type is read back from the constructed category only so it can be logged.
        long ownerType = v2Category.getCategory_owner_type();
        LogUtil.logger.debug("DataMigration", "分类转换完成: " + v2Category + ", owner_type=" + ownerType);
        return v2Category;
    }

    /**
     * @return Pair<Item, ItemAttribute?>
     */
    public Pair<Item, ItemAttribute> convertDish(
            V1Dish v1Dish,
            Map<String, String> imagePathMapping
    ) {
        // The type id comes from ItemTypeMapping.DISH and the category from the dish category.
        // Quantities are fixed at 0.0 used and 1.0 per unit with unit "个", and the barcode, batch,
        // location, storage and date positions are null.
        LogUtil.logger.debug("DataMigration", "开始转换菜品: " + v1Dish);
        String imageFileName = v1Dish.getDishImgPath() != null
                ? extractFileName(v1Dish.getDishImgPath()) : null;
        String matchedImagePath = imageFileName != null
                ? imagePathMapping.get(imageFileName) : null;

        // Unlike products and categories, dish times are strings parsed by DateTimeUtils, not
        // millisecond values divided by 1000.
        long createdAt = DateTimeUtils.INSTANCE.parseToUnixSeconds(v1Dish.getCreateTime());
        long updatedAt = DateTimeUtils.INSTANCE.parseToUnixSeconds(v1Dish.getUpdateTime());

        String dishId = v1Dish.getDishId();
        String itemId = dishId == null ? this.generateId("dish") : dishId;
        String dishName = v1Dish.getDishName();
        String itemName = dishName == null ? "未命名菜品" : dishName;
        long itemTypeId = DataMigrationContract.ItemTypeMapping.DISH.getTypeId();
        String dishCategory = v1Dish.getDishCategory();
        double dishPrice = v1Dish.getPrice();
        String remarks = v1Dish.getDescription();

        Item v2Item = new Item(
                0L,
                itemId,
                itemName,
                null,
                null,
                itemTypeId,
                dishCategory,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                matchedImagePath,
                null,
                1L,
                "个",
                null,
                "个",
                0.0,
                1.0,
                0L,
                dishPrice,
                0L,
                "CNY",
                0L,
                remarks,
                0L,
                null,
                null,
                null,
                createdAt,
                updatedAt,
                0L,
                null,
                0L
        );

        // 菜品的烹饪方法作为属性处理
        ItemAttribute itemAttr = null;
        String cookDesc = v1Dish.getCookDesc();
        if (cookDesc != null) {
            // A blank cooking description gets no attribute, so the returned Pair's
            // second value may be null.
            String cookDescNonEmpty = StringsKt.isBlank(cookDesc) ? null : cookDesc;
            if (cookDescNonEmpty != null) {
                // The attribute points at the dish through the item id just built and gets its own
                // random id. Each of its two timestamps comes from a separate Clock.System.now()
                // read.
                itemAttr = new ItemAttribute(
                        0L,
                        ItemStatusUtil.INSTANCE.newRandomId(),
                        v2Item.getItem_id(),
                        "tmpl_food_cooking_method",
                        cookDescNonEmpty,
                        1L,
                        0L,
                        null,
                        Clock.System.INSTANCE.now().getEpochSeconds(),
                        Clock.System.INSTANCE.now().getEpochSeconds(),
                        "烹饪方法",
                        "菜品的烹饪方法",
                        "TEXT",
                        null,
                        null,
                        0L
                );
            }
        }

        LogUtil.logger.debug("DataMigration", "菜品转换完成: " + v2Item + ", 属性: " + itemAttr);
        return new Pair<>(v2Item, itemAttr);
    }

    /**
     * Returns the gap between the two dates in hours, so a production date at 0 s and an expiry
     * 86400 s later gives 24.0, and an expiry before production gives a negative value. A null or
     * empty date returns null, and any exception while parsing is logged and also returns null.
     */
    public final Double calculateShelfLifeHours(String productDate, String expirationDate) {
        if (productDate == null || productDate.length() == 0
                || expirationDate == null || expirationDate.length() == 0) {
            return null;
        }
        try {
            long offset = DateTimeUtils.INSTANCE.parseToUnixSeconds(productDate);
            long endsAt = DateTimeUtils.INSTANCE.parseToUnixSeconds(expirationDate);
            long ageSeconds = endsAt - offset;
            return ageSeconds / 3600.0;
        } catch (Exception e) {
            LogUtil.logger.errorWithThrowable("DataMigration",
                    "计算保质期失败: productDate=" + productDate + ", expirationDate=" + expirationDate, e);
            return null;
        }
    }

    public UsageRecord convertUsageRecord(
            V1ProductUsedRecord v1Record
    ) {
        LogUtil.logger.debug("DataMigration", "开始转换使用记录: " + v1Record.getId());

        // eventTime starts as recordedAt and is re-parsed from the same create time only when that
        // time is non-empty, so both values come from one source string.
        long recordedAt = DateTimeUtils.INSTANCE.parseToUnixSeconds(v1Record.getCreateTime());
        long eventTime = recordedAt;
        CharSequence createTime = v1Record.getCreateTime();
        if (createTime != null && createTime.length() != 0) {
            eventTime = DateTimeUtils.INSTANCE.parseToUnixSeconds(v1Record.getCreateTime());
        }

        // Joins the V1 id and barcode with an underscore: id 7 and barcode "123" give "7_123", and
        // a null barcode gives "7_null".
        String recordId = v1Record.getId() + "_" + v1Record.getBarCode();
        V1Product v1Product = v1Record.getProduct();
        // Without a linked product, or without its batch number, the item id is an empty string.
        String itemId = v1Product != null && v1Product.getBatchNumber() != null
                ? v1Product.getBatchNumber() : "";

        double usedQuantity = v1Record.getUsedQuantity();
        String quantityRemainingUnit = v1Record.getQuantityUnit();
        // The owner id is the current epoch seconds at conversion time, so separate runs produce
        // different values.
        long ownerId = Clock.System.INSTANCE.now().getEpochSeconds();

        UsageRecord v2Record = new UsageRecord(
                0L,
                recordId,
                itemId,
                usedQuantity,
                quantityRemainingUnit,
                "CONSUMPTION",
                null,
                eventTime,
                null,
                null,
                recordedAt,
                ownerId,
                0L,
                null
        );

        LogUtil.logger.debug("DataMigration", "使用记录转换完成: " + v2Record.getRecord_id());
        return v2Record;
    }
}
