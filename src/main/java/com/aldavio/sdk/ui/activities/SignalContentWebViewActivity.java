/*
 * Displays the URL carried as intent data in a full-screen WebView with JavaScript on. The plain
 * WebViewClient keeps followed links inside this WebView instead of passing them to another app.
 * With no data, the view stays blank.
 */
package com.aldavio.sdk.ui.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the link a card opened (the intent's data) in a WebView. */
public class SignalContentWebViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		Uri url = getIntent().getData();
		if (url != null)
			webView.loadUrl(url.toString());
	}
}
