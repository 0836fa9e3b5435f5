/*
 * Checks that UrlHelper.toHttps turns every http: in the string into https:, the one inside the
 * query string included.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {
	@Test
	public void toHttpsReplacesEveryHttp() {
		assertEquals("https://a.b/?r=https://c.d", UrlHelper.toHttps("http://a.b/?r=http://c.d"));
	}
}
