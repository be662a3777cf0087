/*
 * Immutable set of three independent flags configuring a legacy migration, compared, hashed and
 * printed by value.
 */
package com.tc.recordanything.migration;

public final class LegacyMigrationOptions {
  public final boolean allowRepeat;
  public final boolean migrateImages;
  public final boolean markCompletedOnSuccess;

  /**
   * Any combination of the three flags is accepted; none depends on another here.
   */
  public LegacyMigrationOptions(boolean allowRepeat, boolean migrateImages, boolean markCompletedOnSuccess) {
    this.allowRepeat = allowRepeat;
    this.migrateImages = migrateImages;
    this.markCompletedOnSuccess = markCompletedOnSuccess;
  }

  public final boolean getAllowRepeat() {
    return this.allowRepeat;
  }

  public final boolean getMarkCompletedOnSuccess() {
    return this.markCompletedOnSuccess;
  }

  public final boolean getMigrateImages() {
    return this.migrateImages;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof LegacyMigrationOptions)) {
      return false;
    }
    LegacyMigrationOptions that = (LegacyMigrationOptions) other;
    if (this.allowRepeat != that.allowRepeat) {
      return false;
    }
    if (this.migrateImages != that.migrateImages) {
      return false;
    }
    return this.markCompletedOnSuccess == that.markCompletedOnSuccess;
  }

  @Override
  public int hashCode() {
    // Boolean.hashCode gives 1231 for true and 1237 for false, folded with multiplier 31; all
    // false yields 1237*(961+31+1) = 1228341, and the eight flag combinations give eight distinct
    // hashes because the weights 961, 31 and 1 keep each difference of 6 apart.
    return (((Boolean.hashCode(this.allowRepeat) * 31) + Boolean.hashCode(this.migrateImages)) * 31) + Boolean.hashCode(this.markCompletedOnSuccess);
  }

  @Override
  public String toString() {
    return "LegacyMigrationOptions(allowRepeat=" + this.allowRepeat + ", migrateImages=" + this.migrateImages + ", markCompletedOnSuccess=" + this.markCompletedOnSuccess + ')';
  }
}
