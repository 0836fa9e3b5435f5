/*
 * Queries the indoor-map suggestion provider the way the search box would, taking the provider's
 * authority and selection from the app's searchable configuration. It then checks the returned
 * rows. A match yields one row per indoor feature, holding the name, its category and the
 * feature's id as intent data. No match yields an empty cursor.
 */
package com.zalralor.devpackage.indoormap;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import com.zalralor.app_39169.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCustomSuggestionProviderTest {
	private static final String NS = "http://schemas.android.com/apk/res/android";

	/** Queries the provider as the search box does with the searchable configuration. */
	private Cursor suggest(String typed) throws Exception {
		XmlResourceParser p = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.searchable);
		while (p.next() != XmlResourceParser.START_TAG) ;
		// Appends the suggestion query path to the configured authority, giving a content URI that
		// the application's resolver routes to the provider.
		Uri uri = Uri.parse("content://" + p.getAttributeValue(NS, "searchSuggestAuthority") + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, null, p.getAttributeValue(NS, "searchSuggestSelection"), new String[]{typed}, null);
	}

	@Test
	public void aQueryGivesARowPerMatchingIndoorFeature() throws Exception {
		Cursor c = suggest("food");
		// "food" matches two features, and their ids 2 and 3 come back as intent data.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("North Cafe", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("Food", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		assertEquals("2", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
		c.moveToNext();
		assertEquals("Pizza Corner", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("3", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
		c.close();
	}

	@Test
	public void aQueryMatchingNothingGivesAnEmptyCursor() throws Exception {
		try (Cursor c = suggest("helipad")) {
			assertEquals(0, c.getCount());
		}
	}
}
