/*
 * Checks the string helpers with fixed inputs against their exact expected outputs.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalralor.app_39169.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {
	@Test
	public void countsAndPlayerTimes() {
		// Counts are rounded to one decimal, and a trailing .0 is dropped. So 1,960 is 1.96k,
		// which rounds to 2.0k and shows as 2k, and 2,450,000 gives 2.45m, which shows as 2.5m.
		// Below 1,000 the text is unchanged.
		assertEquals("12.5k", Strings.formatCount("12,500"));
		assertEquals("2k", Strings.formatCount("1,960"));
		assertEquals("2.5m", Strings.formatCount("2,450,000"));
		assertEquals("999", Strings.formatCount("999"));
		// 125 seconds is 2:05, with no hour field. 3725 seconds is 1 h 2 min 5 s, so the hour
		// field appears.
		assertEquals("02:05", Strings.makePlayerTime(125));
		assertEquals("01:02:05", Strings.makePlayerTime(3725));
	}

	@Test
	public void textRules() {
		assertEquals("Hello Big World", Strings.capitalize(" hello\tbig  world"));
		assertArrayEquals(new double[]{12.5, -3.25}, Strings.parseCoords("(12.5,-3.25)"), 0);
		assertEquals("Now Live", Strings.stripPresChars("Now...: Live"));
		assertEquals("a-b-", Strings.replaceValues("a$x$b$x$", "$x$", "-"));
		// Resource ids are resolved to their strings, and null parts are skipped.
		assertEquals("Zalralor x", Strings.build(R.string.app_name, " ", null, "x"));
		assertEquals("67ad624747782457252506d7df4ed827", Strings.md5("password", "salt"));
	}
}
