package com.aldavio.sdk.core.objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content to show: its type, its fields (JSON: "URL" the card, "B1_URL" a right swipe's link)
 * and the display values a zipped card is given as query parameters.
 */
public class SignalActivation implements Serializable {
	private final long mContentId;
	private final String mContentType;
	private final String mFieldsString;
	private final String mDisplayString;

	public SignalActivation(long contentId, String contentType, String fieldsString, JSONObject displayDictionary) {
		mContentId = contentId;
		mContentType = contentType;
		mFieldsString = fieldsString;
		mDisplayString = displayDictionary == null ? null : displayDictionary.toString();
	}

	public String getField(String key) {
		try {
			JSONObject fields = new JSONObject(mFieldsString);
			return fields.isNull(key) ? null : fields.getString(key);
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	public JSONObject getDisplayDictionary() {
		try {
			return mDisplayString == null ? null : new JSONObject(mDisplayString);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getContentType() {
		return mContentType;
	}

	public String getFieldsString() {
		return mFieldsString;
	}

	@Override
	public String toString() {
		return "SignalActivation(" + mContentId + ", " + mContentType + ", " + mFieldsString + ")";
	}
}
