/*
 * Hosts a web page in a WebView, with a PDFView stacked over it in the same wrapper; subclasses
 * pick the client and the content through createWebViewClient and loadWebView. onCreate reads the
 * launch extras, builds and configures the WebView, then calls loadWebView; a subclass later runs
 * webViewReady (or calls setControlState) to swap the progress spinner for content. Unless the
 * hideControls extra is true, toolbar and bottom-bar buttons drive back, forward, refresh, open in
 * browser, share and print. Printing a .pdf URL fetches the file through the injected
 * DownloadManager on an IO thread and prints it on the main thread, while other pages print
 * straight from the WebView; onDestroy disposes the fetch and deletes the fetched PDF copies.
 */
package com.zalralor.framework;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalralor.app_39169.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DebouncedOnClickListener;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PDFPrintDocumentAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.MoroActionListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

@SuppressWarnings("all")
public abstract class AbstractWebContainer extends BaseActivity {

   public static final String TAG = AbstractWebContainer.class.getName();

   /**
    * Filled from the launch extras in onCreate; each stays null when the extras lack that key.
    */
   protected String id, html;

    @Inject
    public DownloadManager manager;

   protected RelativeLayout progress;

   protected RelativeLayout customViewContainer, webviewWrapper;

   /**
    * Views that setControlState reveals; createWebView adds the wrapper first and the WebView
    * second.
    */
   protected List<View> views = new ArrayList<>();
   protected WebViewClient mWebViewClient;
   protected WebView webView;
   protected WebChromeClient chromeClient;
   protected PDFView pdfView;
   protected View printButton;
   /**
    * URL last passed to printPdf, kept so onDestroy can delete the copy fetched for it.
    */
   private String printedPdfUrl;
   /**
    * Subscription of the latest PDF fetch; onDestroy disposes it so its callbacks stop once the
    * activity is gone.
    */
   private Disposable printing;

    /**
     * False until the first title arrives; changeTitle uses it to skip that first one.
     */
    private boolean readyToChangeTitle = false;

    /**
     * Forwards every page title to changeTitle; subclasses may override this to supply another
     * chrome client.
     */
    protected WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                changeTitle(title);
            }
        };
    }

   @Override
   public void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );

      // The layout must be set before any findViewById below, or the lookups return null.
      setContentView( R.layout.web_container );

       ((App) getApplicationContext()).getComponent().inject(this);

      if( extras != null ) {
         id = extras.getString( "id" );
         title = extras.getString( "title" );
         serviceUrl = extras.getString( "url" );
         html = extras.getString( "html" );
      }

      // A missing or empty title falls back to the generic webpage string before the toolbar is
      // configured.
      if( TextUtils.isEmpty( title ) ) {
         title = getString( R.string.webpage );
      }

      configToolBar();

       ViewBuilder.windowBackground(findViewById(R.id.container));

      progress = findViewById( R.id.progress_component_large );

      customViewContainer = findViewById( R.id.custom_view_container );
      webviewWrapper = findViewById( R.id.webview_wrapper );

      // Runs after the wrapper lookup because createWebView adds its views to webviewWrapper, and
      // it also triggers the first loadWebView.
      createWebView();

      boolean showControls;

      // getBoolean defaults to false, so controls show unless hideControls is explicitly true;
      // with no extras at all they also show.
      if( extras != null ) {
         showControls = !extras.getBoolean( "hideControls" );
      } else {
         showControls = true;
      }

      if( showControls ) {
         View backButton = addFontIconToToolBar( R.string.ic_arrow_back );
         View forwardButton = addFontIconToToolBar( R.string.ic_arrow );
         View bottomToolbar = findViewById(R.id.bottom_toolbar);
         bottomToolbar.setVisibility(View.VISIBLE);
         View refreshButton = bottomToolbar.findViewById(R.id.refresh_button);
         View browserButton = bottomToolbar.findViewById(R.id.open_in_browser_button);
         View shareButton = bottomToolbar.findViewById(R.id.share_button);
         printButton = bottomToolbar.findViewById(R.id.print_button);
         forwardButton.setOnClickListener( new OnWebForwardClickListener() );
         backButton.setOnClickListener( new OnWebBackClickListener() );
         refreshButton.setOnClickListener( new OnWebRefreshClickListener() );
         browserButton.setOnClickListener( new OnWebClickListener() );
         shareButton.setOnClickListener( new OnShareClickListener() );
         printButton.setOnClickListener( new OnPrintClickListener() );
         printButton.setClickable(false);
      }
   }

   /**
    * On yes the URL goes to whichever activity handles ACTION_VIEW; on no the dialog just closes
    * and nothing downloads.
    */
   private void downloadDialog( final String url ) {
      new AlertDialog.Builder( this ).setMessage( R.string.begin_download )
       .setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
         public void onClick( DialogInterface dialog , int which ) {
            Intent i = new Intent( Intent.ACTION_VIEW );
            i.setData( Uri.parse( url ) );
            startActivity( i );
         }
      }).setNegativeButton( R.string.no, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog , int which ) {
               dialog.dismiss();
            }
         }).show();
   }

    public WebView getInitialWebView(){
        /**
         * Method created, to override in custom child webview
         * initialization. In sub classes, these changes will be reflected
         */
        return new WebView(this);
    }

   /**
    * Clients, the download listener and settings are all applied before the WebView is attached
    * and before loadWebView starts the first request, so no page loads with default settings or
    * without callbacks.
    */
   private void createWebView() {
      webView = getInitialWebView();
      mWebViewClient = createWebViewClient();
      webView.setWebViewClient(mWebViewClient);
      chromeClient = getWebChromeClient();
      webView.setWebChromeClient(chromeClient);

      webView.setDownloadListener( new DownloadListener() {
            @Override
            public void onDownloadStart( String url , String userAgent ,
                    String contentDisposition , String mimeType , long contentLength ) {

               downloadDialog( url );
            }
         });


      setWebViewSettings();
      // Created invisible so the WebView is what shows until a subclass reveals the PDF view.
      pdfView = new PDFView(this, null);
      pdfView.setVisibility(View.INVISIBLE);

      // The pdfView is added second, so it draws above the WebView while visible.
      webviewWrapper.addView( webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT) );
      webviewWrapper.addView( pdfView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT) );

      // Order matches what setControlState expects: the wrapper is always made visible, the
      // WebView only once enabled.
      views.add( webviewWrapper );
      views.add( webView );

      loadWebView();
   }

   /**
    * JavaScript, DOM storage and zoom are on, while file URLs may not reach other file or
    * universal origins; mixed content is refused only from Lollipop on, since that setting exists
    * from that level.
    */
   protected void setWebViewSettings() {
      WebSettings s = webView.getSettings();
      s.setJavaScriptEnabled( true );
      s.setJavaScriptCanOpenWindowsAutomatically( true );
      s.setBuiltInZoomControls( true );
      s.setDisplayZoomControls( false );
      s.setSupportZoom( true );
      s.setLoadWithOverviewMode( true );
      s.setUseWideViewPort( true );
      s.setAllowFileAccess(true);
      s.setAllowFileAccessFromFileURLs(false);
      s.setAllowUniversalAccessFromFileURLs(false);
      s.setDomStorageEnabled(true);

      CookieManager.getInstance().setAcceptCookie( true );

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      }
   }

   protected abstract void loadWebView();

   /**
    * With enabled true the spinner is hidden and every view in views is shown; with false the
    * spinner shows, the wrapper is still made visible, but the WebView's visibility is left
    * unchanged.
    */
   protected void setControlState( boolean enabled ) {
      int vis = enabled ? View.GONE : View.VISIBLE;
      progress.setVisibility( vis );
      for( View v : views ) {
          if (v.equals(webView)) {
              if (enabled) v.setVisibility(View.VISIBLE);
          } else {
              v.setVisibility(View.VISIBLE);
          }
      }
   }

    @Override
    public void onPause() {
        // The WebView is paused before the superclass so its timers and media stop while the
        // activity is in the background.
        webView.onPause();
        super.onPause();
    }

   @Override
   protected void onDestroy() {
      // For a .pdf URL, the copy fetched through manager is deleted when the screen closes: the
      // one printPdf fetched is keyed by its own URL (a viewer URL's wrapped PDF).
      if(serviceUrl != null && serviceUrl.endsWith(".pdf")){
         // Runs before webView is destroyed and nulled below; anything after that line must not
         // touch webView.
         manager.deletePdfFile(serviceUrl);
      }
      if(printing != null) printing.dispose();
      if(printedPdfUrl != null) manager.deletePdfFile(printedPdfUrl);
      webView.destroy();
      webView = null;
      super.onDestroy();
   }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    protected abstract WebViewClient createWebViewClient();

   /**
    * The first call only arms the flag, so the first title received is never shown; later
    * non-empty titles replace the toolbar title. Example: titles "A" then "B" leave the toolbar
    * showing "B", and an empty title changes nothing.
    */
   protected void changeTitle(String newTitle){
      if(readyToChangeTitle && !Utils.isEmpty(newTitle)){
         configToolBar(newTitle);
      } else {
         readyToChangeTitle = true;
      }
   }

   private class OnWebForwardClickListener extends MoroActionListener {

      public OnWebForwardClickListener() {
          super(AbstractWebContainer.this);
      }

      /**
       * Besides browser history, a loaded PDF jumps to its last page; getPageCount is zero when no
       * PDF is loaded, which skips the jump.
       */
      public void execute() {
         webView.goForward();
         if (pdfView != null && pdfView.getPageCount() > 0)
             pdfView.jumpTo(pdfView.getPageCount() - 1);
      }
   }

   private class OnWebBackClickListener extends MoroActionListener {

      public OnWebBackClickListener() {
          super(AbstractWebContainer.this);
      }

      /**
       * Mirrors forward: history goes back and a loaded PDF returns to its first page.
       */
      public void execute() {
         webView.goBack();
         if (pdfView != null && pdfView.getPageCount() > 0)
             pdfView.jumpTo(0);
      }
   }

   private class OnWebRefreshClickListener extends MoroActionListener {

      public OnWebRefreshClickListener() {
          super(AbstractWebContainer.this);
      }

      /**
       * Shows the spinner first so the subclass's loadWebView starts from the loading state, just
       * like the first load.
       */
      public void execute() {
         setControlState( false );
         loadWebView();
      }

   }

   private class OnWebClickListener extends MoroActionListener {

       public OnWebClickListener() {
           super(AbstractWebContainer.this);
       }

       /**
        * An empty serviceUrl does nothing; a device without a handler only gets a log entry
        * instead of a crash.
        */
       public void execute() {
           if( !Utils.isEmpty( serviceUrl ) ) {
               Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( serviceUrl ));
               try {
                   startActivity( i );
               } catch (ActivityNotFoundException e) {
                   L.e(TAG, "There are no activity found with url " + serviceUrl);
               }
           }
       }
   }

   private class OnShareClickListener extends MoroActionListener {


      public OnShareClickListener() { super( AbstractWebContainer.this ); }

      /**
       * A .pdf serviceUrl is shared as is, since the WebView may be showing it through a viewer;
       * otherwise the WebView's current URL is shared, and a null or empty one shares nothing.
       */
      public void execute() {
         String anchor;
         if(serviceUrl != null && serviceUrl.endsWith(".pdf")){
            anchor = serviceUrl;
         } else {
            anchor = webView.getUrl();
         }
         if(!Utils.isEmpty(anchor)){
            if(anchor.endsWith(".pdf") && anchor.contains("docs.google.com/viewer")){
               // Unwraps a viewer link: for a URL ending in "...viewer?url=X.pdf" the lazy group
               // captures X, so the shared text becomes X.pdf. When there is no match the wrapped
               // URL is shared unchanged.
               Pattern pat = Pattern.compile("url=(.*?)\\.pdf");
               Matcher mat = pat.matcher(anchor);
               if(mat.find()){
                  anchor = mat.group(1).toString() + ".pdf";
               }
            }
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra( Intent.EXTRA_TEXT, anchor );
            i.setType("text/plain");
            startActivity( i );
         }
      }
   }

   /**
    * Prints the page currently rendered in the WebView; when the print service is unavailable,
    * getSystemService returns null and nothing happens.
    */
   private void printFromWebView(){
      PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
      PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
      String jobName = getString(R.string.app_name) + " Web Document";
      if(printManager != null)
         printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
   }

   private class OnPrintClickListener extends DebouncedOnClickListener {

      public OnPrintClickListener() { super( 1000 ); }

      /**
       * Only the launch URL decides the path: a .pdf serviceUrl is unwrapped the same way as in
       * share and printed as a file, and anything else prints the WebView.
       */
      public void onDebouncedClick(View v) {
         String anchor = serviceUrl;
         if(anchor != null && anchor.endsWith(".pdf")){
            if(anchor.contains("docs.google.com/viewer")){
               Pattern pat = Pattern.compile("url=(.*?)\\.pdf");
               Matcher mat = pat.matcher(anchor);
               if(mat.find()){
                  anchor = mat.group(1).toString() + ".pdf";
               }
            }
            printPdf(anchor);
         } else {
            printFromWebView();
         }
      }
   }

   /**
    * The button stays unclickable while the file is fetched so repeated taps do not start
    * overlapping fetches; both the success and the error callback make it clickable again.
    */
   private void printPdf(String url){
      printedPdfUrl = url;
      if(printButton != null) printButton.setClickable(false);
      printing = manager.getPdfFile(url)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(file -> {
                 // Get a PrintManager instance
                 PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
                 // The job name is the app name plus the fetched file's name, so the print queue
                 // shows which document is printing.
                 String jobName = getString(R.string.app_name) + " " + file.getName();
                 // Pass in the PDF print adapter
                 if(printManager != null)
                    printManager.print(jobName, new PDFPrintDocumentAdapter(this, file.getName(), file.getPath()), null);
                 if(printButton != null) printButton.setClickable(true);
              }, error -> {
                 L.e(TAG, error.getMessage());
                 // A failed fetch is reported as a connectivity problem, whatever the cause of the
                 // error.
                 MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT, 215132);
                 if(printButton != null) printButton.setClickable(true);
              });
   }

    /**
     * Subclasses run this when their content is ready, to hide the spinner and show the WebView.
     */
    protected Runnable webViewReady = new Runnable() {
        @Override
        public void run() {
            setControlState( true );
        }
    };

}
