package com.tc.recordanything.migration;

import ce.l_2;

import java.util.Map;

import kotlin.collections.o0_2;
import kotlin.collections.v0_2;

public final class MigrationSchema {
  public static final MigrationSchema INSTANCE = new MigrationSchema();
  /**
   * Each entity name maps to a set holding only that same name; entries are written as key to
   * single-element set.
   */
  public static final Map entityTables = o0_2.l(l_2.a("Item", v0_2.d("Item")), l_2.a("ItemCategory", v0_2.d("ItemCategory")), l_2.a("UsageRecord", v0_2.d("UsageRecord")), l_2.a("ItemAttribute", v0_2.d("ItemAttribute")), l_2.a("AttributeTemplate", v0_2.d("AttributeTemplate")), l_2.a("ItemType", v0_2.d("ItemType")), l_2.a("Tag", v0_2.d("Tag")), l_2.a("ItemTag", v0_2.d("ItemTag")), l_2.a("ReminderTemplate", v0_2.d("ReminderTemplate")), l_2.a("ReminderSetting", v0_2.d("ReminderSetting")), l_2.a("UserPreference", v0_2.d("UserPreference")), l_2.a("DishCartItem", v0_2.d("DishCartItem")), l_2.a("DishOrder", v0_2.d("DishOrder")), l_2.a("DishOrderItem", v0_2.d("DishOrderItem")), l_2.a("manifest", v0_2.d("manifest")));
  /**
   * DAO names map the same way, each to a set containing just its own name.
   */
  public static final Map daoTables = o0_2.l(l_2.a("DishDao", v0_2.d("DishDao")), l_2.a("ProductCategoryDao", v0_2.d("ProductCategoryDao")), l_2.a("ProductUsedRecordDao", v0_2.d("ProductUsedRecordDao")), l_2.a("ProductDao", v0_2.d("ProductDao")));
  /**
   * The maps are built once at class load and shared by every caller of the getters.
   */
  public static final int $stable = 8;

  public final Map getEntityTables() {
    return entityTables;
  }

  public final Map getDaoTables() {
    return daoTables;
  }
}
