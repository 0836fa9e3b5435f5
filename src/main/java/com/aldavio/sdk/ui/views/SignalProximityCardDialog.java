/*
 * Shows a proximity content activation as a centered, translucent card drawn in a WebView, from
 * either an unpacked cached zip archive or a remote URL. The constructor sizes the card from the
 * shorter screen side, wires up the link, swipe and outside-click handlers, and shows the dialog
 * only when loadContent accepts the content. Every gesture and link ends in closeCard. closeCard
 * reports the action, lets the client replace the target URL, and opens either the SDK web view
 * activity or an external viewer. It then dismisses the card, and on a plain close it may ask once
 * for the privacy notice choice.
 */
package com.aldavio.sdk.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.Signal.SignalUserActionType;
import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.SignalIntent;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;
import com.aldavio.sdk.ui.internal.SignalUIInternal;
import com.aldavio.sdk.ui.views.ProximityDialogTouchListener.Direction;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one WebView and the dialog that holds it; closeCard is public, so callers outside the class
 * can close the card through the same reporting path.
 */
public class SignalProximityCardDialog extends Dialog {

	private static final String TAG = "SignalProximityCardDialog";

	/**
	 * The activation being shown; its URL and B1_URL fields pick what to load and open, and it is
	 * passed to every analytics call.
	 */
	private SignalActivation mContent;
	private Context mContext;
	private WebView mWebView = null;

	/**
	 * Ratio of the card's final pixel width to the 300-unit reference width; it also becomes the
	 * WebView's initial zoom as a percentage.
	 */
	private float mScale = 1.0f;

	private static final String default_signal_privacy_prompt_title = "Would you like to continue receiving relevant content?";

	/**
	 * Holds the privacy prompt built in closeCard, when one is shown.
	 */
	private AlertDialog optOutAlert = null;
	/**
	 * Always this dialog, so inner classes can show and dismiss it.
	 */
	private Dialog dialogWindow;

	public SignalProximityCardDialog(Context context, SignalActivation content) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		dialogWindow = this;
		mContext = context;
		mContent = content;

		// With no content, the dialog is built but never sized, filled or shown.
		if (mContent == null)
			return;

		// compute scaling factor for display dialog
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		// reference rendering dimensions
		float scaling_factor = 300.0f;
		float target_ref_size = 360.0f;
		// The shorter side drives scaling, so the card fits in either orientation.
		float displayMinDimen =  (displayHeight<displayWidth)?displayHeight:displayWidth;

		mWebView = new WebView(mContext);

		// Handles every navigation inside the card. It always returns true, so the WebView never
		// leaves the card, and any link closes it.
		WebViewClient linksHandler = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.v(TAG,"checking URL "+url);
				
				if( url!=null && 0 == url.indexOf("sonicnotify://expandCard?url=")) {

					Uri cardUrl = Uri.parse(url);

					HashMap<String, String> urlParams = new HashMap<String, String>();
					for( String name : cardUrl.getQueryParameterNames() )
					{
						urlParams.put(name, cardUrl.getQueryParameter(name));
					}
					// Target taken from the url query parameter; if it is absent this is null, and
					// the card closes without expanding.
					String urlParam = urlParams.get("url");
					Log.v(TAG,"checking URL "+urlParam);
				
					boolean hasSource = urlParams.containsKey("source");
					
					if( hasSource )
					{
						String source = urlParams.get("source");
						// A source of button1 counts as the left button and any other source value
						// as the right button; with no source at all it counts as the open button.
						if( source.equals("button1")) {
							closeCard(urlParam,SignalUserActionType.CLICK_LEFT_BUTTON.name());
						} else {
							closeCard(urlParam,SignalUserActionType.CLICK_RIGHT_BUTTON.name());
						}
						
					} else {
						
						closeCard(urlParam,SignalUserActionType.CLICK_OPEN_BUTTON.name());
						
					}

					return true;

				} else if( url!=null && 0 == url.indexOf("sonicnotify://closeCard")) {
					
					Log.v(TAG,"Matched card cancel url");

					// Card Close
					closeCard(null,SignalUserActionType.CLICK_CLOSE_BUTTON.name());
					
					return true;
				}

				// Any other URL counts as an open click, and that URL becomes the target passed to
				// closeCard.
				Log.v(TAG,"Warning: URL is not in special format, loading arbitrarily "+url);
				
				closeCard(url,SignalUserActionType.CLICK_OPEN_BUTTON.name());
				
				return true; 
			}
		};
		mWebView.setWebViewClient(linksHandler);

		// Example: on a 1080 x 1920 screen, 1080 / 360 gives 3.0, so the card is 900 x 750 pixels
		// (300 wide and 250 tall, each times 3).
		mScale = displayMinDimen / target_ref_size;

		int widthPixels = (int) (mScale * scaling_factor);
		int heightPixels = (int) (mScale * (scaling_factor * 5f / 6f));
		// Recomputing the scale from the truncated pixel width keeps the zoom in step with the
		// real width; for 1080 it stays 3.0, so the initial scale is 300.
		mScale = widthPixels / scaling_factor;

		LinearLayout.LayoutParams parametersInside = new LinearLayout.LayoutParams(
				widthPixels, heightPixels);

		parametersInside.gravity = Gravity.CENTER;
		parametersInside.weight = 0.f;

		LinearLayout outerLayout = new LinearLayout(context);
		outerLayout.setLayoutParams(parametersInside);
		outerLayout.addView(mWebView);
		
		outerLayout.setGravity(Gravity.CENTER);

		mWebView.setLayoutParams(parametersInside);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		// intercept swipes if possible
		mWebView.setOnTouchListener(new ProximityDialogTouchListener(mWebView, new ProximityDialogTouchListener.SwipeCallbacks() {
			
			@Override
			public void onSwipe(Direction direction) {
				
				Log.v(TAG,"Swipe "+direction);
				
				// Left closes, and outside counts as a click-away; every other direction opens the
				// B1_URL field and is reported as a right swipe.
				if( direction == Direction.DIRECTION_LEFT ) {
					closeCard(null,SignalUserActionType.SWIPE_LEFT.name());
				} else if(direction == Direction.OUTSIDE)
				{
					closeCard(null,SignalUserActionType.CLICK_AWAY_TO_CLOSE.name());
				} else {
					String button1Url = mContent.getField("B1_URL");
					closeCard(button1Url,SignalUserActionType.SWIPE_RIGHT.name());
				}
			}
		}));
		
		// Clicks that reach the outer layout rather than the WebView close the card as a
		// click-away.
		outerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				closeCard(null,SignalUserActionType.CLICK_AWAY_TO_CLOSE.name());

			}
		});

		dialogWindow.setContentView(outerLayout);
		mWebView.setInitialScale((int) (mScale * 100f));

		// The dialog is shown only if loadContent accepted the content; a zip that is still
		// downloading also counts as accepted.
		if (loadContent(mContent))
			dialogWindow.show();

	}
	
	/**
	 * Reads index.html from the folder the cache unpacked the zip into, and uses that folder as
	 * the base URL so relative assets resolve.
	 */
	private void loadCachedCard( File file)
	{
		String zipLocation = file.getAbsolutePath();
		
		String dirName = SignalCache.get().getCacheArchivePath(zipLocation);
		
		File outputDir = new File( dirName );
		
		File index = new File(outputDir, "index.html");
		String html = FileUtility.readFileAsString(index.getAbsolutePath());
		
		
		try {

            // The base URL becomes the folder's file URL plus a query string; for a display
            // dictionary {title: "Hi there"} it ends in ?title=Hi%20there&. Only values are
            // encoded, keys are appended as they are.
            String fileUrl = outputDir.toURL().toString() + "?";

            Log.v(TAG,"baseUrl = "+fileUrl);

            JSONObject displayDictionary = mContent.getDisplayDictionary();

            if( displayDictionary != null )
            {
                @SuppressWarnings("rawtypes")
                Iterator iterator = displayDictionary.keys();
                while (iterator.hasNext()) {

                    String key= (String)iterator.next();

                    String value = null;

                    // Keys whose value getString cannot supply are skipped instead of stopping the
                    // loop.
                    try {
                        value = displayDictionary.getString(key);

                    } catch( JSONException e )
                    {

                    }

                    // display values are passed to the card as query parameters
                    if( value != null)
                    {

                        fileUrl += key + "=" + Uri.encode(value) + "&";

                    }

                }

            }

            mWebView.loadDataWithBaseURL(fileUrl, html, "text/html", "utf-8", null);

		} catch( Exception e )
		{
			// On any failure the WebView is left as it was and the card stays open.
			Log.d(TAG, "Failed to load content", e);
		}
		
	}

	/**
	 * Configures the WebView and starts loading; returns false only when the content has no URL
	 * field.
	 */
	private boolean loadContent(SignalActivation content) {

		Log.v(TAG, "prepping for "+content);

		// common settings
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// required for local file support
		mWebView.getSettings().setAllowFileAccess(true);

		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setBackgroundColor(Color.TRANSPARENT);

		String url = content.getField("URL");

		if (url == null) {

			Log.e(TAG, "Error, content with type "
					+ content.getContentType()
					+ " should not have a null URL field.  Please fix bad content "
					+ content.getFieldsString());

			return false;

		} else {

			Log.v(TAG, "trying to load URL " + url);

		}

		// URLs ending in .zip are fetched through SignalCache. The callback loads the card once
		// the archive is available, and if it fails it closes the card without reporting any user
		// action.
		if (url.endsWith(".zip")) {

			File file = SignalCache.get().getCacheFile(url,
					new SignalCache.CacheCallback() {
						@Override
						public void onFileAvailable(String identifier, File file) {

							Log.v(TAG,
									"[Code Processing] Zipped Content Downloaded and Unpacked... Displaying Zipped Web Content: "
											+ identifier);
							loadCachedCard(file);
						}

						@Override
						public void onFileFailed(String identifier, String path,
								Exception e) {
							Log.e(TAG, "unable to load content");
							closeCard(null, null);
						}
					});


			// If the archive is not cached yet, nothing is loaded here, and the cache callback
			// above is the only path that can fill the card.
			if (file == null || !SignalCache.get().cacheFileExists(url)) {

				Log.v(TAG,
						"[Code Processing] Zipped Content Not Downloaded Yet, Downloading: "
								+ url);
				
				Log.w(TAG, "Could not display zipped proximity card as it has not yet downloaded");

			} else {

				Log.v(TAG,
						"[Code Processing] Displaying Zipped Web Content: "
								+ url);
				
				loadCachedCard(file);
				
			}

		} else if (url != null && !url.equals(mWebView.getUrl())) {

			Log.v(TAG, "[Code Processing] Displaying Web Content: "
					+ url);

			mWebView.loadUrl("about:blank");
			showLoading();
			mWebView.loadUrl(url);
		}

		return true;

	}

	/**
	 * Called between blanking and loading a remote URL; it has no effect.
	 */
	private void showLoading() {

		// no loading indicator is shown

	}

	/**
	 * Single exit for the card. A null url closes without expanding. A reason must be null or a
	 * SignalUserActionType name, since it is converted with valueOf.
	 */
	public void closeCard(String url,String reason) {

		if( reason != null )
		{
			Log.v(TAG, "closeCard("+url+", "+reason+")");
		} else {
			Log.v(TAG, "closeCard("+url+", no cause)");
		}
		
		// The client may replace the URL: a non-null result replaces it, an empty string cancels
		// the expansion, and null keeps the original.
		if (url != null && SignalUI.get().getClient() != null) {

			String urlAlternative = SignalUI.get().getClient()
					.willExpandSplashCard(mContent, url);

			if (urlAlternative != null) {

				if (urlAlternative.length() == 0)
					urlAlternative = null;

				url = urlAlternative;

			}

			if (url == null) {

				Log.w(TAG,
						"willExpandProximityCardWithURL() returned null");

			}
		}
		
		if( reason != null )
		{
			Signal.get().userActionOnContent(mContent,SignalUserActionType.valueOf(reason));
		}

		if (url != null && url.length() > 0) {

			Uri urlUri = Uri.parse(url);

			// A URL with any scheme other than http or https, or with no scheme at all, goes to an
			// ACTION_VIEW intent. Web URLs open in the SDK's own web view activity with the
			// content attached.
			boolean isExternal = (!"http".equalsIgnoreCase(urlUri.getScheme()) && !"https"
					.equalsIgnoreCase(urlUri.getScheme()));

			Signal.get().engagedContent(mContent);

			Intent intent = null;

			if (isExternal) {

				intent = new Intent(Intent.ACTION_VIEW);

				intent.setData(Uri.parse(url));

			} else {

				Log.v(TAG, "checking URL: match remainder is"
						+ url);

				intent = new SignalIntent(mContext,
						SignalContentWebViewActivity.class);

				intent.setAction("com.aldavio.sdk.ACTION_VIEW_FROM_CARD");
				intent.setData(Uri.parse(url));
				intent.putExtra("com.aldavio.sdk.EXTRA_CONTENT", mContent);
			}

			mContext.startActivity(intent);

			SignalUIInternal.getInternal().didExpandCard();

		} else {

			SignalUIInternal.getInternal().didCloseCard();

		}

		// The card is dismissed before any privacy prompt is built, so the prompt appears on its
		// own.
		if (dialogWindow != null) {

			dialogWindow.dismiss();

		}

		// The privacy prompt is considered only when nothing was expanded.
		if(url == null || url.length() == 0 )
		{

			boolean was_privacy_prompted = false;

			SharedPreferences prefs = SignalUIInternal.getInternal().getPreferences();

			was_privacy_prompted = prefs.getBoolean(
					"sonic.was_privacy_prompted", false);

			int privacy_stringId = getContext()
					.getResources()
					.getIdentifier(
							"signal_privacy_prompt_title",
							"string",
							getContext().getPackageName());

			String prompt_title = default_signal_privacy_prompt_title;

			if( privacy_stringId != 0)
			{
				prompt_title = getContext().getResources().getString(
						privacy_stringId);
			}

			// Shown only when the stored prompted flag is unset, the user is not opted out, and
			// notice and choice is enabled.
			if (prompt_title != null && !was_privacy_prompted && !Signal.get().isUserOptedOut() && Signal.get().getNoticeAndChoice()) {

				CharSequence[] items = { "Not This Visit", "Never",
						"Yes" };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);

				builder.setTitle(prompt_title);

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {

						SharedPreferences.Editor editor = SignalUIInternal.getInternal().getPreferences().edit();

						// Item 0 opts out for an hour, item 1 opts out for good, and item 2 (Yes)
						// changes nothing; every choice sets the flag, so the prompt is not shown
						// again.
						if (item == 0) // for 'not this visit'
						{

							Signal.get().userOptOutOneHour();

						} else if (item == 1) // for 'never'
						{

							Signal.get().userOptOut();

						}

						editor.putBoolean("sonic.was_privacy_prompted",
								true);

						editor.commit();

						// Only Yes is reported as acceptance; both opt-out choices count as a
						// decline.
						SignalUserActionType action = (item == 2) ? SignalUserActionType.NOTICE_ACCEPT : SignalUserActionType.NOTICE_DECLINE;

						Signal.get().userActionOnContent(mContent, action);

					}

				});

				optOutAlert = builder.create();

				optOutAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});

				optOutAlert.show();

			}

		}

	}

	/**
	 * Back acts like the card's close button and goes through closeCard.
	 */
	@Override
	public void onBackPressed() {

		Log.v(TAG, "card closing due to back button");

		closeCard(null,SignalUserActionType.CLICK_CLOSE_BUTTON.name());

	}

}
