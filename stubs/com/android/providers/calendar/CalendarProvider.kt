/*
 * Stand-in for the phone's calendar (the CalendarContract provider, authority com.android.calendar),
 * which Robolectric does not have. It keeps one local calendar and stores events and reminders in
 * a SQLite database with the CalendarContract columns the app reads and writes. The start and the
 * tests register it for that authority.
 */
package com.android.providers.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.CalendarContract

class CalendarProvider : ContentProvider() {
    private lateinit var db: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, "calendar.db", null, 1) {
            override fun onCreate(d: SQLiteDatabase) {
                d.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT, calendar_access_level INTEGER)")
                d.execSQL(
                    "CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, " +
                        "description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, " +
                        "eventEndTimezone TEXT, hasAlarm INTEGER)"
                )
                d.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)")
                d.execSQL("INSERT INTO Calendars (calendar_displayName, calendar_access_level) VALUES (?, ?)", arrayOf<Any>("本地日历", CalendarContract.Calendars.CAL_ACCESS_OWNER))
            }

            override fun onUpgrade(d: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    /** calendars, events or reminders, optionally followed by a row id. */
    private fun table(uri: Uri): String = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> "Calendars"
        "events" -> "Events"
        "reminders" -> "Reminders"
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val id = uri.pathSegments.getOrNull(1) ?: return selection to args
        val byId = if (selection.isNullOrBlank()) "_id = ?" else "_id = ? AND ($selection)"
        return byId to arrayOf(id) + args.orEmpty()
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (sel, args) = where(uri, selection, selectionArgs)
        return db.readableDatabase.query(table(uri), projection, sel, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = db.writableDatabase.insert(table(uri), null, values)
        return if (id < 0) null else ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val table = table(uri)
        val (sel, args) = where(uri, selection, selectionArgs)
        val d = db.writableDatabase
        if (table == "Events") {
            // as on a phone, an event's reminders go with it
            d.delete("Reminders", "event_id IN (SELECT _id FROM Events" + (sel?.let { " WHERE $it" } ?: "") + ")", args)
        }
        return d.delete(table, sel, args)
    }

    /**
     * Every update throws here, whereas the platform calendar provider accepts updates to
     * calendar, event and reminder rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("the app does not update calendar rows")

    /**
     * No MIME type is given for any URI; the platform provider reports one for its calendar URIs.
     */
    override fun getType(uri: Uri): String? = null
}
