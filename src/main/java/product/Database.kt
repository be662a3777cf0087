/*
 * Declares the database entry point, with one query object per table plus a schema and a factory.
 * Both companion members forward to the schema and newInstance extensions imported from
 * product.composeApp. The schema is looked up again on every access, and Database(driver) returns
 * the concrete implementation.
 */
package product

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import product.composeApp.schema
import product.composeApp.newInstance

public interface Database : Transacter {
  public val chat_messageQueries: Chat_messageQueries

  public val chat_sessionQueries: Chat_sessionQueries

  public val dishCartItemQueries: DishCartItemQueries

  public val dishOrderQueries: DishOrderQueries

  public val dishOrderItemQueries: DishOrderItemQueries

  public val item_attributeQueries: Item_attributeQueries

  public val itemQueries: ItemQueries

  public val item_attribute_templateQueries: Item_attribute_templateQueries

  public val item_categoryQueries: Item_categoryQueries

  public val item_tagQueries: Item_tagQueries

  public val item_typeQueries: Item_typeQueries

  public val item_type_attributeQueries: Item_type_attributeQueries

  public val reminder_settingQueries: Reminder_settingQueries

  public val reminder_templateQueries: Reminder_templateQueries

  public val tagQueries: TagQueries

  public val usage_recordQueries: Usage_recordQueries

  public val userPreferenceQueries: UserPreferenceQueries
  companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = Database::class.schema

    /**
     * The operator invoke lets callers write Database(driver) even though Database is an
     * interface.
     */
    public operator fun invoke(driver: SqlDriver): Database =
        Database::class.newInstance(driver)
  }
}
