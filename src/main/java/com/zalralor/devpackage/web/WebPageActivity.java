package com.zalralor.devpackage.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.Utils;

/**
 * A web page: its "html" extra, else the page at its "url" extra. Once the page has loaded the
 * page shows and printing can start.
 */
public class WebPageActivity extends AbstractWebContainer {
	@Override
	protected void loadWebView() {
		if (!Utils.isEmpty(html)) webView.loadDataWithBaseURL(serviceUrl, html, "text/html", "UTF-8", null);
		else webView.loadUrl(serviceUrl);
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				handler.post(webViewReady);
				if (printButton != null) printButton.setClickable(true);
			}
		};
	}
}
