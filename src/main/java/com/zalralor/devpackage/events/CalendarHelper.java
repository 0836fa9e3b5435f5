/*
 * Removes device calendar events that match a DataRow, using the calendar content provider, a
 * start time derived from the row's timestamp and a title built from its city and state.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

public class CalendarHelper {
    public final static String TAG = CalendarHelper.class.getName();
    private final ContentResolver cr;
    private final Uri uri;

    public CalendarHelper(Activity context) {
        cr = context.getContentResolver();
        // Events table of the Android calendar provider; every delete runs against this URI.
        uri = Uri.parse("content://com.android.calendar/events");
    }

    public boolean delete(DataRow row) {
        try {
            Long start = DateUtil.getEventTime(row.getValue(R.string.K_TIMESTAMP));
            // The title key joins city and state with one space, e.g. "Austin" and "TX" give
            // "Austin TX", which must equal the stored event title to match.
            String location = Strings.build(row.getValue(R.string.K_CITY), " ", row.getValue(R.string.K_STATE));

            // values are bound as selection arguments so quotes in the location cannot break the query
            String where = "dtstart=? and title=?";

            int delCount = cr.delete(uri, where, new String[]{String.valueOf(start), location});
            // True only when at least one row matched; no match, or any exception (logged), gives
            // false.
            if (delCount > 0) {
                return true;
            }
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
        return false;
    }
}
