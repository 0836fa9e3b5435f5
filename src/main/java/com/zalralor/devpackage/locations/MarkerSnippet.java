package com.zalralor.devpackage.locations;

/**
 * A location marker's snippet, stored as JSON (Gson) so the info window can show its title and image.
 */
public class MarkerSnippet {
	private String title;
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
