/*
 * Holds an hour, minute and time-of-day label for a reminder.
 */
package com.tc.recordanything.manager

data class ReminderTime(val hour: Int, val minute: Int, val timeOfDay: String)
