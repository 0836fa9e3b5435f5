package com.zalralor.helpers;

import com.zalralor.app_39169.R;
import com.zalralor.models.DataRow;

/**
 * The picture URLs of a feed's row: its list image (imgurl) and its detail image (img), each
 * standing in for the other when the row has only one.
 */
public class UrlUtils {
	public static String getListImageUrl(DataRow row) {
		String url = row.getValue(R.string.K_IMGURL);
		return Utils.isEmpty(url) ? row.getValue(R.string.K_IMG) : url;
	}

	public static String getDetailImageUrl(DataRow row) {
		String url = row.getValue(R.string.K_IMG);
		return Utils.isEmpty(url) ? row.getValue(R.string.K_IMGURL) : url;
	}
}
