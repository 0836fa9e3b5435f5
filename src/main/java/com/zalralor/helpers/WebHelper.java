/*
 * Builds HTML pages for a web view from asset templates. constructWebTemplate reads the named
 * asset into one string. constructWebDetail then fills its $...$ placeholders with the
 * description, theme colours, device width and link visibility, marks right-to-left text and, with
 * no network, points every href at a no-op. constructOfflineWebDetail runs the default template
 * through that path and then points images already stored on disk at their local files. The other
 * static methods are regex helpers that wrap URLs in anchors, test for a tag and check URLs.
 */
package com.zalralor.helpers;

import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.core.util.PatternsCompat;

import com.zalralor.app_39169.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Bidi;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebHelper {
	public static final String TAG = WebHelper.class.getName();
	private static final String HREF_BODY_REPLACEMENT = "<a href=\"%s\">%s</a>";
	public static final String IMG_BODY_PATTERN = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*(?:>.*?</img>|>)";
	private static final String IMG_BODY_REPLACEMENT = "<img src=\"%s\">";

	/**
	 * readLine drops line terminators, so the lines are joined with no newline between them. An
	 * IOException is logged and returns null rather than partial text.
	 */
	private static String constructWebTemplate(String templateName) {
		final AssetManager am = App.get().getResources().getAssets();
		final StringBuilder html = new StringBuilder();

		try (
	    BufferedReader in =
	        new BufferedReader(new InputStreamReader(am.open(templateName)))) {
	    String line;
			while ((line = in.readLine()) != null)
				html.append(line);

		} catch (IOException e) {
			L.e(TAG, "", e);
			return null;
		}

		return html.toString();
	}

	public static String constructWebDetail(String desc) {
		return constructWebDetail(desc, "htmltemplates/web_detail.html");
	}

	public static String constructOfflineWebDetail(String desc) {
		final String html = constructWebDetail(desc);
		if (TextUtils.isEmpty(html)) return html;

		Pattern patt = Pattern.compile(IMG_BODY_PATTERN);
		Matcher matcher = patt.matcher(html);
		StringBuffer fixed = new StringBuffer();
		String src;
		while (matcher.find()) {
			src = matcher.group(1);
			if (TextUtils.isEmpty(src)) continue;

			if (DataAccess.isOnDisk(src)) {
				matcher.appendReplacement(fixed, String.format(IMG_BODY_REPLACEMENT, "file://"+DataAccess.getDiskPath(src)));
			}
		}
		matcher.appendTail(fixed);

		return fixed.toString();
	}

	public static String constructWebDetail(String desc, String webTemplateName) {
		String html = WebHelper.constructWebTemplate(webTemplateName);

		if (!Utils.isEmpty(html)) {
			final ThemeManager tm = ThemeManager.get();
			// Only plain text is changed here: its newlines become <br /> so line breaks survive
			// in HTML.
			if (!WebHelper.isHtml(desc)) desc = desc.replace("\n", "<br />");
			html = Strings.replaceValues(html, "$body$", desc);
			html = html.replaceAll("color: rgb\\(\\d+, \\d+, \\d+\\)", "color: " + GraphicsHelper.removeAlpha(tm.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)));
			html = Strings.replaceValues(html, "$textcolor$", GraphicsHelper.removeAlpha(tm.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)));
			// The mask drops the alpha byte, so 0xFF3366CC is written as #3366CC.
			html = Strings.replaceValues(html, "$linkcolor$", String.format("#%06X", (0xFFFFFF & ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR))));
			html = Strings.replaceValues(html, "$width$", String.valueOf(Utils.getDeviceWidth()));
			if (Utils.isNetworkUp()) {
				html = Strings.replaceValues(html, "$linkdisplay$", "");
			} else
				html = Strings.replaceValues(html, "$linkdisplay$", "display: none;");

			// Any right-to-left run in desc makes isLeftToRight false, which adds the rtl class to
			// the container.
			final boolean rtl = !new Bidi(desc, Bidi.DIRECTION_LEFT_TO_RIGHT)
					.isLeftToRight();
			if (rtl) {
				html = Strings.replaceValues(html, "class=\"container\"", "class=\"container rtl\"");
			}

			// if offline, remove html links
			if (!Utils.isNetworkUp())
				html = disableLinks(html);

			return html;
		} else return "";
	}

	public static String wrapLinks(final String text) {
		Matcher matcher = PatternsCompat.WEB_URL.matcher(text);
		StringBuffer fixed = new StringBuffer();
		String url;

		while (matcher.find()) {
			url = matcher.group(1);

			matcher.appendReplacement(fixed, String.format(HREF_BODY_REPLACEMENT, url, url));
		}
		matcher.appendTail(fixed);

		return fixed.toString();
	}

	/**
	 * disable all HTML href links
	 */
	public static String disableLinks(String html) {
		try {
			// The lazy group stops at the next quote of either kind, so href='a.html' becomes
			// href="javascript:void(0);". A failure is logged and the input is returned unchanged.
			html = html.replaceAll("href=(\"|')(.*?)(\"|')", "href=\"javascript:void(0);\"");
		} catch (Exception ex) {
			L.e(TAG, "", ex);
		}

		return html;
	}

	public static boolean isHtml(String desc) {
	  final String HTML_TAG_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
		Pattern pattern = Pattern.compile(HTML_TAG_PATTERN);
		Matcher matcher = pattern.matcher(desc);
		return matcher.matches();
	}

	public static boolean isWebUrl(String url) {
		return (!TextUtils.isEmpty(url) && PatternsCompat.WEB_URL.matcher(url).matches());
	}

}
