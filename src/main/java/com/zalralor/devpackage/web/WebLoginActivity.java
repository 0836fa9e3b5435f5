package com.zalralor.devpackage.web;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebLogin;
import com.zalralor.helpers.Utils;

/**
 * Log in to the app's own account on the backend's login page. The page lands on its result page
 * with a "token"; the user is then logged in (Utils.isLoggedIn) and the screen finishes (RESULT_OK).
 */
public class WebLoginActivity extends AbstractWebLogin {
	static final String RESULT_PATH = "/pages/login_result.html";

	@Override
	protected String getLoginUrl() {
		return confMan.getLoginUrl();
	}

	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
				if (url.startsWith(confMan.getBaseUrl() + RESULT_PATH)) {
					loginResult = Uri.parse(url).getQueryParameter("token");
					handleLoginResult();
				}
			}
		};
	}

	@Override
	protected void handleLoginResult() {
		if (!Utils.isEmpty(loginResult)) login();
		setResult(Utils.isEmpty(loginResult) ? RESULT_CANCELED : RESULT_OK);
		finish();
	}

	@Override
	protected void login() {
		prefMan.setBoolean("isLoggedIn", true);
		prefMan.setString("loginToken", loginResult);
	}
}
