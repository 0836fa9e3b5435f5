package com.zalralor.devpackage.web;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.app_39169.R;

import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A web page: its "html" extra, else the page at its "url" extra (a .pdf address in the PDF view).
 * Once the page has loaded the page shows and printing can start.
 */
public class WebPageActivity extends AbstractWebContainer {
	@Override
	protected void loadWebView() {
		if (!Utils.isEmpty(html)) webView.loadDataWithBaseURL(serviceUrl, html, "text/html", "UTF-8", null);
		else if (serviceUrl != null && serviceUrl.endsWith(".pdf") && !serviceUrl.contains("docs.google.com/viewer")) loadPdf();
		else webView.loadUrl(serviceUrl);
	}

	/** A PDF is fetched through manager (deleted when the screen closes) and shown in the PDF view. */
	private void loadPdf() {
		manager.getPdfFile(serviceUrl)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(file -> {
					pdfView.fromFile(file).defaultPage(0).load();
					pdfView.setVisibility(View.VISIBLE);
					handler.post(webViewReady);
					if (printButton != null) printButton.setClickable(true);
				}, error -> {
					L.e(TAG, String.valueOf(error));
					MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
				});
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
