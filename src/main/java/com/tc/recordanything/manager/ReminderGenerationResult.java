/*
 * Immutable tally of reminder generation holding item, success and failure counts, compared,
 * hashed and printed by all three.
 */
package com.tc.recordanything.manager;

/**
 * 提醒生成结果
 */
public final class ReminderGenerationResult {
    public final int failedCount;
    public final int successCount;
    public final int totalItems;

    /**
     * Parameter order is total, success, failed, unlike the field declaration order, so positional
     * calls must follow this order; no check ties the two counts to the total.
     */
    public ReminderGenerationResult(int totalItems, int successCount, int failedCount) {
        this.totalItems = totalItems;
        this.successCount = successCount;
        this.failedCount = failedCount;
    }

    public final int getFailedCount() {
        return this.failedCount;
    }

    public final int getSuccessCount() {
        return this.successCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReminderGenerationResult)) {
            return false;
        }
        ReminderGenerationResult that = (ReminderGenerationResult) other;
        if (this.totalItems != that.totalItems) {
            return false;
        }
        if (this.successCount != that.successCount) {
            return false;
        }
        return this.failedCount == that.failedCount;
    }

    @Override
    public int hashCode() {
        // Combines the counts in constructor order with multiplier 31; for example (3, 2, 1)
        // yields (3*31+2)*31+1 = 2946.
        return (((Integer.hashCode(this.totalItems) * 31) + Integer.hashCode(this.successCount)) * 31) + Integer.hashCode(this.failedCount);
    }

    @Override
    public String toString() {
        return "ReminderGenerationResult(totalItems=" + this.totalItems + ", successCount=" + this.successCount + ", failedCount=" + this.failedCount + ')';
    }
}
