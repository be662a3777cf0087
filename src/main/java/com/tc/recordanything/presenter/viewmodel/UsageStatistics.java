/*
 * Immutable value holding a total usage count plus a count and a quantity for a time range, with
 * value-based equality, hashing and text form.
 */
package com.tc.recordanything.presenter.viewmodel;

public final class UsageStatistics {
    public final int timeRangeUsageCount;
    public final double timeRangeUsageQuantity;
    public final int totalUsageCount;

    /**
     * Parameter order (total, range count, range quantity) differs from the field declaration
     * order, so pass arguments by this signature.
     */
    public UsageStatistics(int totalUsageCount, int timeRangeUsageCount, double timeRangeUsageQuantity) {
        this.totalUsageCount = totalUsageCount;
        this.timeRangeUsageCount = timeRangeUsageCount;
        this.timeRangeUsageQuantity = timeRangeUsageQuantity;
    }

    public final int getTimeRangeUsageCount() {
        return this.timeRangeUsageCount;
    }

    public final double getTimeRangeUsageQuantity() {
        return this.timeRangeUsageQuantity;
    }

    public final int getTotalUsageCount() {
        return this.totalUsageCount;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsageStatistics)) {
            return false;
        }
        UsageStatistics usageStatistics = (UsageStatistics) obj;
        if (this.totalUsageCount != usageStatistics.totalUsageCount || this.timeRangeUsageCount != usageStatistics.timeRangeUsageCount) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and separates 0.0 from -0.0, matching
        // Double.hashCode so equal objects hash alike.
        return Double.compare(this.timeRangeUsageQuantity, usageStatistics.timeRangeUsageQuantity) == 0;
    }

    public int hashCode() {
        // Standard 31-multiplier combination of the three fields, in total, range count, quantity
        // order.
        return (((Integer.hashCode(this.totalUsageCount) * 31) + Integer.hashCode(this.timeRangeUsageCount)) * 31) + Double.hashCode(this.timeRangeUsageQuantity);
    }

    public String toString() {
        return "UsageStatistics(totalUsageCount=" + this.totalUsageCount + ", timeRangeUsageCount=" + this.timeRangeUsageCount + ", timeRangeUsageQuantity=" + this.timeRangeUsageQuantity + ")";
    }
}
