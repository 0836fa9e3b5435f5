/*
 * Checks that CalendarHelper deletes calendar events through the device's calendar content
 * provider, using a fake provider registered under the calendar authority. The fake keeps events
 * as "dtstart|title" strings in a static list, so the test seeds the list before the helper runs
 * and reads what is left afterwards. Each delete call must use the exact selection text, and it
 * removes at most one entry.
 */
package com.zalralor.devpackage.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {
	/** The device's calendar: events as "dtstart|title", deleted by the two selection arguments. */
	public static class Calendar extends ContentProvider {
		/**
		 * Static so that the test method and the provider instance Robolectric creates share the
		 * same list.
		 */
		static final List<String> events = new ArrayList<>();

		@Override public int delete(Uri uri, String where, String[] args) {
			assertEquals("dtstart=? and title=?", where);
			// Returns 1 only when an entry with both values exists, which lets the helper report
			// whether anything was deleted.
			return events.remove(args[0] + "|" + args[1]) ? 1 : 0;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static DataRow event(String timestamp, String city) {
		DataRow row = new DataRow(3);
		row.addValue("timestamp", timestamp);
		row.addValue("city", city);
		row.addValue("state", "TX");
		return row;
	}

	@Test
	public void deletesTheMatchingEventOnly() {
		// Registers the fake under the calendar authority, so the helper's deletes reach it.
		Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		Calendar.events.addAll(Arrays.asList("1700000000000|Austin TX", "1700000000000|Dallas TX"));
		CalendarHelper helper = new CalendarHelper(Robolectric.buildActivity(Activity.class).get());

		// The row's timestamp is in seconds and the stored dtstart is in milliseconds. The helper
		// is expected to send 1700000000 as 1700000000000, and to send the title as the city and
		// state joined by a space, "Austin TX".
		assertTrue(helper.delete(event("1700000000", "Austin")));
		assertEquals(Arrays.asList("1700000000000|Dallas TX"), Calendar.events);
		// No stored event is titled "Houston TX", so the provider returns 0. A timestamp that is
		// not a number also gives false.
		assertFalse(helper.delete(event("1700000000", "Houston")));
		assertFalse(helper.delete(event("not a time", "Dallas")));
	}
}
