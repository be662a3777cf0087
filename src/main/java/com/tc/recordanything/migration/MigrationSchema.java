/*
 * Static lookup of migration table names: 15 entity names and 4 DAO names, each mapped to a
 * one-element set holding the same string. Both maps are built once at class load and the getters
 * hand back those same instances, so every caller sees one shared object.
 */
package com.tc.recordanything.migration;

import java.util.Map;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

public final class MigrationSchema {
  public static final MigrationSchema INSTANCE = new MigrationSchema();
  /**
   * Keys and set members match exactly, for example "ItemTag" maps to {"ItemTag"}; adding an
   * entity means adding another pair here.
   */
  public static final Map<String, Set<String>> entityTables = MapsKt.mapOf(TuplesKt.to("Item", SetsKt.setOf("Item")), TuplesKt.to("ItemCategory", SetsKt.setOf("ItemCategory")), TuplesKt.to("UsageRecord", SetsKt.setOf("UsageRecord")), TuplesKt.to("ItemAttribute", SetsKt.setOf("ItemAttribute")), TuplesKt.to("AttributeTemplate", SetsKt.setOf("AttributeTemplate")), TuplesKt.to("ItemType", SetsKt.setOf("ItemType")), TuplesKt.to("Tag", SetsKt.setOf("Tag")), TuplesKt.to("ItemTag", SetsKt.setOf("ItemTag")), TuplesKt.to("ReminderTemplate", SetsKt.setOf("ReminderTemplate")), TuplesKt.to("ReminderSetting", SetsKt.setOf("ReminderSetting")), TuplesKt.to("UserPreference", SetsKt.setOf("UserPreference")), TuplesKt.to("DishCartItem", SetsKt.setOf("DishCartItem")), TuplesKt.to("DishOrder", SetsKt.setOf("DishOrder")), TuplesKt.to("DishOrderItem", SetsKt.setOf("DishOrderItem")), TuplesKt.to("manifest", SetsKt.setOf("manifest")));
  /**
   * Kept separate from entityTables; no name appears in both maps.
   */
  public static final Map<String, Set<String>> daoTables = MapsKt.mapOf(TuplesKt.to("DishDao", SetsKt.setOf("DishDao")), TuplesKt.to("ProductCategoryDao", SetsKt.setOf("ProductCategoryDao")), TuplesKt.to("ProductUsedRecordDao", SetsKt.setOf("ProductUsedRecordDao")), TuplesKt.to("ProductDao", SetsKt.setOf("ProductDao")));
  public static final int $stable = 8;

  public final Map<String, Set<String>> getEntityTables() {
    return entityTables;
  }

  public final Map<String, Set<String>> getDaoTables() {
    return daoTables;
  }
}
