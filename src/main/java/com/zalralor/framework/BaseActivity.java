package com.zalralor.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.ToolbarView;

/**
 * The app's screens: the intent's extras (title, url, categoryId), the configuration and
 * preferences, a main-thread handler, and the ToolbarView (id toolbar_view) of the content view.
 * Data answers come through the OnDataReadyListener forms, which a screen overrides as it needs.
 */
public class BaseActivity extends AppCompatActivity implements OnDataReadyListener {
	protected Bundle extras;
	protected String title;
	protected String serviceUrl;
	protected String categoryId;
	protected Handler handler;
	protected ConfigManager confMan;
	protected PreferenceManager prefMan;
	protected Context context;
	protected boolean initialized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		handler = new Handler(Looper.getMainLooper());
		confMan = ConfigManager.get();
		prefMan = PreferenceManager.get();
		processExtras();
	}

	/** Reads the intent's extras (an empty bundle when it has none). */
	protected void processExtras() {
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		title = extras.getString("title");
		serviceUrl = extras.getString("url");
		categoryId = extras.getString("categoryId");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private ToolbarView toolbarView() {
		return (ToolbarView) findViewById(R.id.toolbar_view);
	}

	/** The toolbar shows the screen's title, with the up button going back. */
	protected void configToolBar() {
		configToolBar(title);
	}

	protected void configToolBar(String title) {
		ToolbarView toolbar = toolbarView();
		toolbar.setTitle(title == null ? "" : title);
		toolbar.setUpButtonResource(R.string.ic_arrow_back);
	}

	/** Adds an icon-font button to the toolbar; the caller sets its click listener. */
	protected View addFontIconToToolBar(int iconStringRes) {
		return addFontIconToToolBar(iconStringRes, true);
	}

	/** Adds an icon-font button (isIcon) or a text button to the toolbar. */
	protected View addFontIconToToolBar(int stringRes, boolean isIcon) {
		return isIcon ? toolbarView().addIconButton(stringRes) : toolbarView().addTextButton(stringRes);
	}
}
