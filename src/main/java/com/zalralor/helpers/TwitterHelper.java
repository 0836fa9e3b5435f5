/*
 * Connects activities to Twitter. Sign-in runs through the Firebase Auth "twitter.com" OAuth
 * provider; its token is copied into the Twitter SDK's active session and the profile is posted to
 * the app server. Logout clears web cookies and that session and then notifies the server.
 * Fetching followers and showing a tweet both depend on the active session set at sign-in, so
 * login must finish first. Sharing builds a TweetComposer intent with length-limited text, a link
 * and an optional image. Results reach the static activity field, or the activity that asked,
 * through the nested listener interfaces; an activity that implements none of them gets a toast
 * instead.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthCredential;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.models.DataRow;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class TwitterHelper {
	private static final String TAG = "TwitterHelper";
	/**
	 * This client is created at class load and only receives forwarded activity results.
	 */
	private static TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();

	public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	private static Result<TwitterSession> twitterSessionResult;


	/**
	 * Every public entry point overwrites this field, so login and logout callbacks go to the
	 * activity that made the most recent call; followers and tweets answer the activity that asked.
	 */
	private static Activity activity;

	/**
	 * The share intent is started with this request code, so the calling activity's
	 * onActivityResult can recognise it.
	 */
	public static final int SHARE_RC = 1001;

	/**
	 * These keys are both the JSON fields read from each follower and the DataRow keys handed to
	 * the followers callback.
	 */
	public static final String KEY_IMG_PROFILE = 	"profile_image_url";
	public static final String KEY_ID = 			"id";
	public static final String KEY_NAME = 			"name";

	/**
	 * A new config is built on each call from the keys ConfigManager holds at that moment.
	 */
	public static TwitterAuthConfig getConfig() {
		return new TwitterAuthConfig(ConfigManager.get().getTwitterKey(), ConfigManager.get().getTwitterSecret());
	}

	/**
	 * A non-null pending result means a provider sign-in is already in progress, so the method
	 * attaches to it instead of starting a second one. Both branches handle success and failure
	 * the same way.
	 */
	public static void loginTwitter(final Activity mActivity){
		activity = mActivity;
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("twitter.com");
		FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
		Task<AuthResult> pendingResultTwitter = firebaseAuth.getPendingAuthResult();
		if (pendingResultTwitter != null) {
			pendingResultTwitter
					.addOnSuccessListener(
							new OnSuccessListener<AuthResult>() {
								@Override
								public void onSuccess(AuthResult authResult) {
									// The SDK session is set synchronously, before the
									// asynchronous server update whose result triggers the success
									// callback, so the session already exists when
									// onTwitterLoginSuccess runs.
									updateTwitterSession(authResult);
									updateTwitterProfile(authResult.getUser().getPhotoUrl(),
											authResult.getUser().getUid(), authResult.getUser().getDisplayName());
								}
							})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							// Failures are logged and reported to the activity.
							Log.e(TAG, e.getMessage());
							errorTwitterLogin();
						}
					});
		} else {
			firebaseAuth
					.startActivityForSignInWithProvider(activity, provider.build())
					.addOnSuccessListener(
							new OnSuccessListener<AuthResult>() {
								@Override
								public void onSuccess(AuthResult authResult) {
									updateTwitterSession(authResult);
									updateTwitterProfile(authResult.getUser().getPhotoUrl(),
											authResult.getUser().getUid(), authResult.getUser().getDisplayName());
								}
							})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.e(TAG, e.getMessage());
							errorTwitterLogin();
						}
					});
		}
    }


	private static void updateTwitterSession(AuthResult authResult) {
		// The cast relies on the credential from an OAuthProvider sign-in being an
		// OAuthCredential.
		OAuthCredential twitterCredential = (OAuthCredential) authResult
				.getCredential();
		// The session carries the user's id at twitter.com, the token, secret and display name.
		long twitterId = 0L;
		// The Twitter numeric id comes from the "twitter.com" provider entry; the last match wins,
		// it stays 0 when no entry matches, and a non-numeric uid throws NumberFormatException.
		for (UserInfo info : authResult.getUser().getProviderData())
			if ("twitter.com".equals(info.getProviderId())) twitterId = Long.parseLong(info.getUid());
		TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(
				new TwitterAuthToken(
						twitterCredential.getAccessToken(),
						twitterCredential.getSecret()), twitterId,
				authResult.getUser().getDisplayName()));
	}

	private static void updateTwitterProfile(Uri photoUrl, String uid, String displayName){
		// An account without a photo sends an empty image.
		final String imageUrl = photoUrl == null ? "" : photoUrl.toString();
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // "twitter_id" receives the uid that loginTwitter passes, which is the Firebase
                // user's uid, not the numeric id stored in the SDK session.
                String link = ConfigManager.get().getUserProfileUpdateUrl();
                ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
                data.add(new BasicNameValuePair("twitter_id", uid));
                data.add(new BasicNameValuePair("twitter_name", displayName));
                data.add(new BasicNameValuePair("twitter_image", imageUrl));

                return HttpClient.get().postRequest(link, data);
            }

            @Override
            protected void onPostExecute(String result) {
                // Only the exact reply "true" counts as success and sets the isLoggedInTwitter
                // preference; any other reply reports a login failure.
                if (result.equals("true")) {
                    PreferenceManager.get().setBoolean("isLoggedInTwitter", true);
                    successTwitterLogin();
                } else {
                    errorTwitterLogin();
                }
            }
        };
		asyncTask.execute();
	}

	public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data){
		if (mTwitterAuthClient != null) {
			// Forwards an activity result to the shared TwitterAuthClient so the SDK can finish a
			// flow it started.
			mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	private static void errorTwitterLogin(){
		// The activity field is checked with instanceof, so an activity without
		// TwitterLoginInterface, or a null field, gets a toast instead of a callback.
		if(activity instanceof TwitterLoginInterface)
			((TwitterLoginInterface)activity).onTwitterLoginFailure();
		else
			MoroToast.makeText(R.string.logging_failed, Toast.LENGTH_LONG, 215132);
	}

	private static void successTwitterLogin(){
		// The login event is tracked before the activity is notified.
		GATrackingHelper.trackTwitterLogin();
        if(activity instanceof TwitterLoginInterface)
			((TwitterLoginInterface) activity).onTwitterLoginSuccess();
		else
            MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_LONG, 215132);
	}

	public static void logoutTwitter(Activity mActivity){
		activity = mActivity;
		// The local session is cleared right away, while the server call finishes later. A reply
		// other than "true" therefore leaves the session cleared but the isLoggedInTwitter flag
		// unchanged.
		clearSession();
		logoutTwitterOnServerSide();
	}

	private static void clearSession() {

		// CookieSyncManager.createInstance needs a context, which is why the caller sets activity
		// first. removeSessionCookie drops only WebView cookies that have no expiry.
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
		if( session != null) {
			TwitterCore.getInstance().getSessionManager().clearActiveSession();
		}
	}

	private static void logoutTwitterOnServerSide() {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String link = ConfigManager.get().getUpdateAccountUrl("twitter");

                return HttpClient.get().makeHttpGetRequestGetString(link);
            }

            @Override
            protected void onPostExecute(String result) {
				// An activity that does not implement TwitterLogoutInterface gets no sign of
				// either outcome.
				if (result.equals("true")) {
                    GATrackingHelper.trackTwitterLogout();
                    PreferenceManager.get().setBoolean("isLoggedInTwitter", false);
					if(activity instanceof TwitterLogoutInterface)
						((TwitterLogoutInterface) activity).onTwitterLogoutSuccess();
				} else {

					if(activity instanceof TwitterLogoutInterface)
						((TwitterLogoutInterface)activity).onTwitterLogoutFailure();
				}
			}
		};
		asyncTask.execute();
	}

	public static void getTwitterFollowers(final Activity mActivity){
		// This check runs before anything else, so every later cast to
		// TwitterGetFollowersInterface holds.
		if(!(mActivity instanceof TwitterGetFollowersInterface))
			return;
		activity = mActivity;
		final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

		if (session != null) {
			MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(session);
			long userId = session.getUserId();
			// The user id is the numeric id stored by updateTwitterSession. No cursor is sent, so
			// only the first page the API returns is read.
			Call<ResponseBody> call = twitterApiClient.getCustomService().list(userId);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void success(Result<ResponseBody> resultResponse) {
					String data = "";

					StringBuilder sb = new StringBuilder();

					try {
						// Lines are joined without separators, which leaves JSON intact. A read
						// error is printed, and whatever text was read is still parsed below.
						BufferedReader reader = new BufferedReader(new InputStreamReader(resultResponse.data.byteStream()));

						try {
							String line;
							while ((line = reader.readLine()) != null) {
								sb.append(line );
							}
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						finally {
							reader.close();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					data = sb.toString();

					try {
						// Any JSONException, such as a missing "users" array or a user without one
						// of the three keys, sends the failure callback and discards every row.
						JSONObject dataObj = new JSONObject(data);
						JSONArray users = dataObj.getJSONArray("users");

						ArrayList<DataRow> list = new ArrayList<DataRow>();

						for(int i=0; i<users.length(); i++){
							JSONObject user = (JSONObject) users.get(i);
							DataRow dataRow = new DataRow(3);
							dataRow.addValue(KEY_ID, user.getString(KEY_ID));
							dataRow.addValue(KEY_NAME, user.getString(KEY_NAME));
							dataRow.addValue(KEY_IMG_PROFILE, user.getString(KEY_IMG_PROFILE));
							list.add(dataRow);
						}
						((TwitterGetFollowersInterface)mActivity).onTwitterGetFollowersSuccess(list);
					} catch (JSONException e) {
						((TwitterGetFollowersInterface)mActivity).onTwitterGetFollowersFailure();
						return;
					}
				}

				@Override
				public void failure(TwitterException exception) {
					((TwitterGetFollowersInterface)mActivity).onTwitterGetFollowersFailure();
				}
			});
		} else {
			// Without an active session, the server is told to log out, the flag is cleared and a
			// toast is shown. That logout's own result reaches this activity only if it also
			// implements TwitterLogoutInterface.
			logoutTwitterOnServerSide(); 
			PreferenceManager.get().setBoolean("isLoggedInTwitter", false);
			MoroToast.makeText(R.string.session_over, Toast.LENGTH_SHORT);
			((TwitterGetFollowersInterface)activity).onTwitterGetFollowersFailure();
		}
	}

	public static void share(Activity mActivity, final String description, final String title, final Bitmap bitmap, final String linkUrlInitial){
		//for retain the activity
		activity = mActivity;


		new AsyncTask<Bitmap, Void, TweetComposer.Builder>(){

			protected TweetComposer.Builder doInBackground(Bitmap... params) {
				String linkUrl = linkUrlInitial;
				// A link that is empty or longer than 90 characters is replaced by the configured
				// social share link.
				if(Utils.isEmpty(linkUrl) || linkUrl.length() > 90)
					linkUrl = ConfigManager.get().getSocialShareLink();

				StringBuilder txt = new StringBuilder("");
				txt.append(title);

				// The text budget is 140 characters, or 100 when an image is attached, minus the
				// link length. With no image and a 23-character link, availableSize is 117.
				int txtSize = bitmap == null?140:100;
				int linkSize = linkUrl.length();

				int availableSize = txtSize - linkSize;



				int titleSize = 0;
				if(!TextUtils.isEmpty(title))
					titleSize = title.length();

				// The description is added only if the title leaves at least 40 characters spare.
				// A 60-character title fits within 117 - 40 = 77. A null title is appended as
				// "null" but counts as length 0 here.
				if(titleSize <= availableSize - 40 && !Utils.isEmpty(description)){
					txt.append("\n");
					txt.append(description);
				}

				if(txt.length() > availableSize){
					// The text is cut so the result, with "...", is exactly availableSize long: a
					// 200-character text becomes 114 characters plus "...", 117 in all.
					txt.replace(availableSize-3, txt.length(), "...");
				}

				try {
					// This reads the shared activity field rather than mActivity, so it uses
					// whichever activity an entry point set last.
					TweetComposer.Builder builder = new TweetComposer.Builder(activity)
							.text(txt.toString());

					if(!Utils.isEmpty(linkUrl)){
						// A malformed link throws MalformedURLException, an IOException, which
						// makes this task return null and show the error toast.
						builder.url(new URL(linkUrl));
					}

					if(params[0]!=null){
						// The bitmap is written to a file first, because the composer takes a
						// content Uri, not a Bitmap.
						builder.image(getLocalBitmapUri(params[0]));
					}

					return builder;
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(TweetComposer.Builder builder) {
				if(builder != null){
					try{
						// The composer is started with SHARE_RC. A missing handler app or any
						// other exception shows the same retry toast.
						activity.startActivityForResult(builder.createIntent(), SHARE_RC);
					}catch(ActivityNotFoundException e){
						MoroToast.makeText(App.get().getString(R.string.error_try_again), Toast.LENGTH_SHORT);
					} catch (Exception e){
						MoroToast.makeText(App.get().getString(R.string.error_try_again), Toast.LENGTH_SHORT);
					}
				}else{
					MoroToast.makeText(App.get().getString(R.string.error_try_again), Toast.LENGTH_SHORT);
				}
			};

		} .execute(new Bitmap[]{bitmap});
	}

	private static Uri getLocalBitmapUri(Bitmap bmp) {
		Uri bmpUri = null;
		try {
			// The file is always "share_image.png", so each share overwrites the previous image.
			File file =  new File(App.get().getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), "share_image.png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so Bitmap.compress ignores the quality value 30.
			bmp.compress(Bitmap.CompressFormat.PNG, 30, out);
			out.close();
			// The authority must match a FileProvider declared in the manifest as the package name
			// plus ".fileprovider", or getUriForFile throws IllegalArgumentException.
			bmpUri = FileProvider.getUriForFile(App.get(), App.get().getPackageName() + ".fileprovider", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpUri;
	}

	public static void showTweet(long id, final Activity mActivity) {
		activity = mActivity;
		final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();


		// Without an active session nothing happens, and no callback fires.
		if (session != null) {
			MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(session);
			// The three optional query flags of the status lookup are left unset.
			Call<Tweet> call = twitterApiClient.getStatusesService().show(id, null, null, null);
			call.enqueue(new Callback<Tweet>() {
				@Override
				public void success(Result<Tweet> result) {
					// An activity that does not implement GetComposedTweetInterface triggers a
					// ClassCastException, which is logged; a failed request is ignored.
					try {
						((GetComposedTweetInterface)mActivity).onGetComposedTweetSuccess(result.data.id, result.data.text);
					} catch (ClassCastException e) {
						Log.e(TAG, e.getMessage());
					}
				}

				@Override
				public void failure(TwitterException exception) {
				}
			});
		}
	}

	/**
	 * Subclassing the SDK client lets the custom Retrofit interface be created with the session's
	 * OAuth signing.
	 */
	private static class MyTwitterApiClient extends TwitterApiClient {
		public MyTwitterApiClient(TwitterSession session) {
			super(session);
		}
		public CustomService getCustomService() {
			return getService(CustomService.class);
		}
	}

	/**
	 * The path is resolved against the SDK's API base URL. The raw ResponseBody is returned, so
	 * getTwitterFollowers parses the JSON by hand.
	 */
	private interface CustomService {
		@GET("/1.1/followers/list.json")
		Call<ResponseBody> list(@Query("user_id") long userId);
	}

	/**
	 * Without this interface, login results are shown as toasts.
	 */
	public interface TwitterLoginInterface {
		void onTwitterLoginSuccess();
		void onTwitterLoginFailure();
	}

	public interface TwitterLogoutInterface{
		void onTwitterLogoutSuccess();
		void onTwitterLogoutFailure();
	}

	/**
	 * getTwitterFollowers returns at once for activities that don't implement this.
	 */
	public interface TwitterGetFollowersInterface{
		void onTwitterGetFollowersSuccess(ArrayList<DataRow> list);
		void onTwitterGetFollowersFailure();
	}

	public interface GetComposedTweetInterface{
		void onGetComposedTweetSuccess(long id, String text);
	}
}
