/*
 * Checks, under Robolectric, how the shared ThemeManager resolves theme values. Colours can be
 * asked for by resource key or by name, and are looked up first in the shipped configuration, then
 * in a built-in table, and otherwise fall back to white. Background URLs and the font name are
 * read from the configuration.
 */
package com.zalralor.config;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.zalralor.app_39169.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
	@Test
	public void coloursComeFromTheConfigurationThenTheBuiltInTableThenWhite() {
		ThemeManager theme = ThemeManager.get();
		assertEquals(0xFF212121, theme.getColor(R.string.K_CONTENT_TITLE_COLOR));
		// A colour can be asked for by its plain name as well as by a string-resource key.
		assertEquals(0xFF1565C0, theme.getColor("navigationBarBgColor"));
		// not in the shipped configuration: the built-in value
		assertEquals(Color.parseColor("#00af84"), theme.getColor(R.string.K_ACCENT_TEXT_COLOR));
		// neither in the configuration nor built in
		assertEquals(Color.WHITE, theme.getColor(R.string.K_TITLE));
		assertEquals(Color.WHITE, theme.getColor("noSuchColor"));
	}

	@Test
	public void backgroundsAndFontComeFromTheConfiguration() {
		ThemeManager theme = ThemeManager.get();
		String grid = theme.getBackgroundUrl(R.string.K_GRID_BG);
		assertEquals(true, grid.endsWith("/images/background.png"));
		assertEquals(1, theme.getBackgroundUrls().size());
		assertEquals("iconfont.ttf", theme.getFont());
	}
}
