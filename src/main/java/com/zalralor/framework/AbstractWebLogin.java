/*
 * Shows a login page in a WebView under a toolbar titled with the login label. onCreate enables
 * JavaScript and zoom, attaches the client that the subclass returns from getWebClient, loads
 * getLoginUrl and adds the view to the wrapper. Subclasses supply login, handleLoginResult and
 * loginResult. The WebView is destroyed after a delay posted from onDestroy rather than at once.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.app_39169.R;

@SuppressWarnings("all")
public abstract class AbstractWebLogin extends BaseActivity {

   public static final String TAG = AbstractWebLogin.class.getName();

   protected RelativeLayout progress;
   protected WebView webView;
   protected String loginResult;

   @Override
   public void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );

      setContentView( R.layout.full_web_view );

      View toolbar = findViewById(R.id.toolbar);
      toolbar.setVisibility(View.VISIBLE);
      configToolBar( getString( R.string.login_btn ));

      progress = findViewById( R.id.progress_component_large );

      webView = new WebView( this );
      WebSettings s = webView.getSettings();
      s.setJavaScriptEnabled( true );
      s.setJavaScriptCanOpenWindowsAutomatically( true );
      s.setBuiltInZoomControls( true );
      s.setSupportZoom( true );
      s.setLoadWithOverviewMode( true );
      s.setUseWideViewPort( true );

      // The client is set before loadUrl so the very first page's callbacks reach the subclass.
      webView.setWebViewClient( getWebClient() );

      webView.loadUrl( getLoginUrl() );
      webView.requestFocus();

      RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT );
      RelativeLayout webWrap = findViewById( R.id.webview_wrapper );
      webWrap.addView( webView , webParams );
   }


    @Override
    protected void onDestroy() {
      // The handler is created on the main thread, where onDestroy runs, so the destroy runs there
      // too once the zoom controls timeout plus 1000 ms has passed; the null check reads the field
      // at that later time.
      Handler h = new Handler();
      h.postDelayed(new Runnable() {
        @Override
        public void run() {
          if(webView != null)
          webView.destroy();
        }
      }, ViewConfiguration.getZoomControlsTimeout()+1000L);
      super.onDestroy();
    }

   protected abstract WebViewClient getWebClient();
   protected abstract void handleLoginResult();
   protected abstract void login();
   protected abstract String getLoginUrl();

}
