/*
 * Builds the home screen inside execute. It sets the activity_home layout, picks a black or themed
 * window background from the home view style, starts a HomeGalleryTask, wires the header icons,
 * loads an optional grid background image and initialises the launcher with its page control. The
 * grid image arrives through a Glide callback, so its size and visibility are set after execute
 * has returned. start and stop do nothing, so all setup happens in execute.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.SearchResultsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.FontIcon;
import com.zalralor.views.PageControl;
import com.zalralor.views.ScaledImageView;

class HomeUserInterfaceTask extends HomeTaskAbstract {
	static final String TAG = HomeUserInterfaceTask.class.getName();

	private RelativeLayout windowContainer;
	
	HomeUserInterfaceTask(final BaseActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		// The layout must be set first, because every findViewById below looks up views in this
		// layout.
		activity.setContentView(R.layout.activity_home);
		
		windowContainer = (RelativeLayout) activity.findViewById(R.id.home_window_container);
		
		// The style is compared without regard to case, so "Coverflow" also selects the plain
		// black background.
		if(confMan.getValue(R.string.K_HOME_VIEW_STYLE).equalsIgnoreCase("coverflow"))
			windowContainer.setBackgroundColor(Color.BLACK);
		else
			ViewBuilder.windowBackground(windowContainer);
		
		new HomeGalleryTask(activity).execute();
		
		initActionControls();
		
		final String homeGridUrl = ThemeManager.get().getBackgroundUrl(R.string.K_GRID_BG);
		final ScaledImageView iv =  (ScaledImageView)activity.findViewById(R.id.launcher_bg);
		
		if (!Utils.isEmpty(homeGridUrl)) {
			Glide.with(activity)
				.load(UrlHelper.toHttps(homeGridUrl))
				.asBitmap()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					int bitmapWidth = resource.getWidth();
					int bitmapHeight = resource.getHeight();
					// Fits the bitmap to the device width and keeps its aspect ratio; a 720x300
					// image on a 1080-wide device gives scale 1.5 and height 450.
					float scale = (float)Utils.getDeviceWidth()/bitmapWidth;
					int height = (int)(bitmapHeight*scale);
					
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
					params.height = height;
					params.width = Utils.getDeviceWidth();
					iv.setLayoutParams(params);
					// The view is made visible only once a bitmap is ready; with an empty grid URL
					// it keeps the visibility set by the layout.
					iv.setVisibility(View.VISIBLE);
					
					iv.requestLayout();
					iv.setImageBitmap(resource);
					}
				});
		}
				
		
		final LauncherHorizontalView launcher = (LauncherHorizontalView) activity.findViewById(R.id.launcher);
		launcher.init();
		
		final PageControl pageControl = (PageControl) activity
				.findViewById(R.id.page_control);
		
		// Compares the app_id string resource with fixed ids; a match on any of the three gives
		// the page control a light grey active colour.
		boolean isSSVGYM =  "119964".equals(activity.getString(R.string.app_id));
		boolean isZeroGravity =  "82879".equals(activity.getString(R.string.app_id));
		boolean isAssetGoat =  "122623".equals(activity.getString(R.string.app_id));
		
		
		// lighter active page color for these apps
		if(isSSVGYM || isZeroGravity || isAssetGoat) 
			pageControl.setActiveColor(Color.LTGRAY);
		
		launcher.setPageControl(pageControl);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
	
	/**
	 * Each header control gets its listener unconditionally, but its visibility follows a
	 * configuration or preference check, so a control can be wired yet stay hidden.
	 */
	private void initActionControls() {
		// Recent activities icon
		final FontIcon recentActivitiesFontIcon = (FontIcon) activity
				.findViewById(R.id.recent_activities_icon);

		recentActivitiesFontIcon.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));

		recentActivitiesFontIcon.setOnClickListener( v -> {
				final Intent intent = new Intent(App.get(), RecentActivitiesListActivity.class);
				activity.startActivity(intent);
			});
		
		// Rover icon
		final View roverIconLayout = activity
				.findViewById(R.id.rover_icon_layout);

		roverIconLayout.setVisibility(
				Utils.isTrue(App.get().getString(R.string.rover_enabled)) ? View.VISIBLE : View.GONE);
		
		// Search icon
		final View searchIconLayout = activity.findViewById(R.id.search_icon_layout);
		searchIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(App.get(), SearchResultsActivity.class);
				activity.startActivity(intent);
			}
		});
		
		final View lyftBtnLayout = activity.findViewById(R.id.lyft_btn_layout);
		final View lyftBtn = activity.findViewById(R.id.lyft_btn);
				
		lyftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// One ACTION_VIEW intent is used, carrying an app deep link when that package is
				// installed and a web signup address otherwise.
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if(Utils.isPackageInstalled("me.lyft.android")) {
					intent.setData(Uri.parse("lyft://ridetype?id=lyft&destination[latitude]=40.740167&destination[longitude]=-74.167403&partner=YOUR_LYFT_CLIENT_ID"));
				}
				else {
					intent.setData(Uri.parse("https://www.lyft.com/signup/SDKSIGNUP?clientId=YOUR_LYFT_CLIENT_ID&sdkName=android_direct"));
				}
				activity.startActivity(intent);
			}
		});
		boolean isZeroGravity =  "82879".equals(activity.getString(R.string.app_id));
		// The layout is shown for only one app id; for every other app it is gone, though its
		// button keeps the listener.
		lyftBtnLayout.setVisibility(isZeroGravity ? View.VISIBLE : View.GONE);
				
		searchIconLayout.setVisibility(confMan.isSearchFeatureEnabled() ? View.VISIBLE : View.GONE);

		// Shown only when the activity feed is enabled and the app_enabled preference, which
		// defaults to true, is still set.
		recentActivitiesFontIcon
				.setVisibility(confMan.isActivityFeedEnabled() && PreferenceManager.get().getBoolean("app_enabled", true) ? View.VISIBLE : View.GONE);

		// show Signal360 icon if enabled
		final ViewGroup container = (ViewGroup) activity.findViewById(R.id.signal360_container);
		// The same two-part check gates adding the inflated button and showing the container, so
		// the button is added only when the container becomes visible.
		if(confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")) {
			container.addView(activity.getLayoutInflater().inflate(R.layout.signal360_button_layout, container, false));
		}
		container.setVisibility((confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal"))? View.VISIBLE : View.GONE);
	}

}
