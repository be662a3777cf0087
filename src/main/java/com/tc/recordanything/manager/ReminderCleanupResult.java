/*
 * Immutable record of four counts from a reminder cleanup, with value-based equality, hashing and
 * a readable string form built from all four.
 */
package com.tc.recordanything.manager;

/**
 * 提醒清理结果
 */
public final class ReminderCleanupResult {
    /**
     * No getter exists for this field or for errors, so callers read them directly as public final
     * fields.
     */
    public final int totalReminders;
    public final int calendarEventsDeleted;
    public final int databaseRecordsDeleted;
    public final int errors;

    /**
     * Arguments are stored as given; nothing checks that the deleted counts or errors are
     * non-negative or stay within totalReminders.
     */
    public ReminderCleanupResult(int totalReminders, int calendarEventsDeleted, int databaseRecordsDeleted, int errors) {
        this.totalReminders = totalReminders;
        this.calendarEventsDeleted = calendarEventsDeleted;
        this.databaseRecordsDeleted = databaseRecordsDeleted;
        this.errors = errors;
    }

    public final int getCalendarEventsDeleted() {
        return this.calendarEventsDeleted;
    }

    public final int getDatabaseRecordsDeleted() {
        return this.databaseRecordsDeleted;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReminderCleanupResult)) {
            return false;
        }
        ReminderCleanupResult that = (ReminderCleanupResult) other;
        if (this.totalReminders != that.totalReminders) {
            return false;
        }
        if (this.calendarEventsDeleted != that.calendarEventsDeleted) {
            return false;
        }
        if (this.databaseRecordsDeleted != that.databaseRecordsDeleted) {
            return false;
        }
        return this.errors == that.errors;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so the four counts are folded in declaration
        // order with multiplier 31; for example (1, 2, 3, 0) gives ((1*31+2)*31+3)*31+0 = 31806,
        // and equal objects always hash alike.
        return (((((Integer.hashCode(this.totalReminders) * 31) + Integer.hashCode(this.calendarEventsDeleted)) * 31) + Integer.hashCode(this.databaseRecordsDeleted)) * 31) + Integer.hashCode(this.errors);
    }

    @Override
    public String toString() {
        return "ReminderCleanupResult(totalReminders=" + this.totalReminders + ", calendarEventsDeleted=" + this.calendarEventsDeleted + ", databaseRecordsDeleted=" + this.databaseRecordsDeleted + ", errors=" + this.errors + ')';
    }
}
