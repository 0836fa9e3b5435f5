/*
 * Shared base for detail screens with a collapsing app bar, an optional row of share, favorite,
 * like and comment buttons, and an optional tab pager that may hold a comments page. A subclass
 * calls init() to build the click listeners, then initAppBar(), which finds and themes the header
 * views, installs the scroll-driven toolbar effects and builds the action panel from those
 * listeners. onStart restores the favorite state from preferences and requests the like count.
 * Results come back through onLikedSuccess, the favorite callback, onCommentPostedSuccessfully and
 * updateCommentsCount, which update the buttons or refresh the comments page.
 */
package com.zalralor.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;

public abstract class BaseDetailMvpActivity<V extends BaseMvpView,P extends BaseMvpPresenter<V>> extends BaseMvpActivity<V,P> 
	implements OnUserActionLiked, OnUserActionCommentPost  {
	
	/**
	 * Returned by getGuid(), so it has to be set before init() or onStart() builds the listeners
	 * from it.
	 */
	protected String itemId;
	protected String guid;

	protected void init() {
		initListeners();
	}

	protected OnShareClickListener shareClickListener;
	protected OnFavoriteClickListener favoriteClickListener;
	protected OnLikeClickListener likeClickListener;

	protected ActionPanel actionPanel;
	@BindView(R.id.toolbar_view) protected ToolbarView toolbar;
	protected CollapsingToolbarLayout collapsingToolBar;

	protected TabLayout tabLayout;
	protected ViewPager viewPager;
	protected AppBarLayout appBarLayout;

	protected TextView titleTV;
	protected TextView descriptionTV;
	protected TextView additionalInfoTV;
	protected ImageView thumbnailIV;

	protected LinearLayout linearLayout;
	protected View buyButton;
	protected RelativeLayout itemDataLayout;

	protected ActionButton actionShare;
	protected ActionButton actionFavorite;
	protected ActionButton actionLike;
	protected ActionButton actionComment;

	protected ConfigManager confMan;
	protected PreferenceManager prefMan;

	protected String commentType;
	protected String title;
	protected String imageUrl;

	public abstract String getController();

	private boolean isToolbarTextAppearing;

	/**
	 * Alpha out of 255 for the blurred header image, roughly 31% opaque.
	 */
	public static final int ALPHA = 80;
	/**
	 * Alpha out of 255 for the collapsing toolbar tint: 153 / 255 is 60% opacity.
	 */
	public static final int BG_ALPHA = 153;
	public static final int BLUR_RADIUS = 5;

	protected void initConfigManager() {
		prefMan = PreferenceManager.get();
		confMan = ConfigManager.get();
		if ( confMan == null ) confMan = ConfigManager.get();
	}

    /**
     * collapsingToolBar, appBarLayout, tabLayout and the toolbar title are used without null
     * checks and must exist in the layout. The thumbnail and text views are optional. init()
     * should run first, because the action buttons take whichever listeners the fields hold at
     * this point.
     */
    protected void initAppBar(boolean canAlwaysShowTitle) {
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

		int background = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
		int red = Color.red(background);
		int green = Color.green(background);
		int blue = Color.blue(background);
		// Keeps the theme's navigation bar color but replaces its alpha, so it tints the header at
		// 60% whatever alpha the theme value had.
		int alphaColor = Color.argb(BG_ALPHA, red, green, blue);

		collapsingToolBar.setBackgroundColor(alphaColor);
		itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
		thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
		if (thumbnailIV != null) {
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }
		titleTV = (TextView) findViewById(R.id.news_title);
		descriptionTV = (TextView) findViewById(R.id.news_date);
		additionalInfoTV = (TextView) findViewById(R.id.add_info);
        if (titleTV != null) {
			titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
			titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
		}
        if (descriptionTV != null) {
			descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
		}
        if (additionalInfoTV != null) {
			additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
		}
		linearLayout = (LinearLayout) findViewById(R.id.linear_layout);

		initCollapsingEffects(canAlwaysShowTitle);
		initActionPanel();
	}

	private void initCollapsingEffects(boolean canAlwaysShowTitle) {
		// With both scrims removed, the backdrop fade below is the only thing that darkens the bar
		// while it collapses.
		collapsingToolBar.setContentScrim(null);
		collapsingToolBar.setStatusBarScrim(null);
		final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
		fadingBackdrop.setBackgroundColor(ThemeManager.get()
											.getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

		TextView toolbarTitleTV = (TextView) toolbar.findViewById(R.id.toolbar_title);
		if (canAlwaysShowTitle) {
			toolbarTitleTV.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
		} else {
			// Without canAlwaysShowTitle the title starts invisible and only fades in once the bar
			// is fully collapsed; otherwise it is always shown and just changes color.
			toolbarTitleTV.setAlpha(0);
			toolbarTitleTV.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
		}
		toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
		toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

		AppBarLayout.OnOffsetChangedListener listener = new AppBarLayout.OnOffsetChangedListener() {
			// isShow records that the collapsed style is applied, so the expanded style is
			// restored once on the first offset after leaving the collapsed state and not on every
			// scroll event.
			boolean isShow = false;
			int scrollRange = -1;

			@Override
			public void onOffsetChanged(AppBarLayout appbarlayout, int verticalOffset) {
				float heightOfTheToolBar = toolbar.getMeasuredHeight();
				float heightOfTheCollapsedAppBar = appbarlayout.getMeasuredHeight() - heightOfTheToolBar;
				// 1 when fully expanded, 0 when collapsed. Example: app bar 500, toolbar 100 gives
				// 400. An offset of -200 gives 0.5, so expandedAlpha = 127.5, which rounds to 128, and the
				// backdrop alpha is 127.
				float expandedFraction = (heightOfTheCollapsedAppBar + verticalOffset)/heightOfTheCollapsedAppBar;
				float expandedAlpha =  expandedFraction * 255f;
				fadingBackdrop.getBackground().setAlpha( 255 - Math.round(expandedAlpha));
				fadingBackdrop.setVisibility(View.VISIBLE);
				scrollRange = appbarlayout.getTotalScrollRange();
				// True only when fully collapsed: with a scroll range of 400, only an offset of
				// -400 matches.
				if (scrollRange + verticalOffset == 0) {
					if (canAlwaysShowTitle) {
						isToolbarTextAppearing = false;
						toolbarTitleTV.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
					} else {
						// Offset callbacks keep arriving while collapsed, and this flag stops the
						// fade-in from restarting on each one.
						if (!isToolbarTextAppearing) {
							toolbarTitleTV.animate().alpha(1).setDuration(500);
						}
						isToolbarTextAppearing = true;
					}

					toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
					toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
					isShow = true;
				} else if (isShow) {
					isToolbarTextAppearing = false;
					if (canAlwaysShowTitle) {
						toolbarTitleTV.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
					} else {
						toolbarTitleTV.animate().alpha(0).setDuration(250);
					}

					toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
					toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
					isShow = false;
				}
			}
		};
		appBarLayout.addOnOffsetChangedListener(listener);
	}

    /**
     * Without an action_panel view no buttons are built, so actionShare, actionFavorite,
     * actionLike and actionComment stay null. The later callbacks check for that.
     */
    protected void initActionPanel() {
		actionPanel = (ActionPanel) findViewById(R.id.action_panel);

		if (actionPanel != null) {
			initGeneralButtons();
			// After action buttons are initialized you can set up them with custom rules.
			setUpActionPanel();
		}
	}

	/**
	 * Favorite and like are always added. Share and comment depend on the config flags, so with
	 * both flags off the panel gets two buttons, in the order share, favorite, like, comment.
	 */
	protected void setUpActionPanel() {
		initConfigManager();
		ArrayList<ActionButton> actions = new ArrayList<>();
		if (confMan.isSharingFeatureEnabled()) actions.add(actionShare);
		actions.add(actionFavorite);
		actions.add(actionLike);

		if (confMan.isCommentFeatureEnabled()) actions.add(actionComment);

		actionPanel.setUpActionButtons(actions.toArray(new ActionButton[]{}));
	}

	protected void initGeneralButtons() {
		actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
		actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
		actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
		actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT,
															  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));

				final ViewPager vp = BaseDetailMvpActivity.this.getViewPager();
				// Only a TabPagerAdapter can find a page by title, so with any other adapter, or
				// with no pager, the click does nothing beyond tracking.
				if (vp == null || vp.getAdapter() == null || !(vp.getAdapter() instanceof TabPagerAdapter)) return;
				// Pages are matched by the upper-cased localized "comments" string, and -1 means
				// there is no such tab.
				int pos = ((TabPagerAdapter) vp.getAdapter()).getPositionByTitle(getString(R.string.comments).toUpperCase());
				if (pos == -1) return;
				// Every tab must have a custom view here. Marking only the target as selected
				// keeps the custom tab views in step with the selection made next.
				for (int i = 0; i < tabLayout.getTabCount(); i++)
					tabLayout.getTabAt(i).getCustomView().setSelected(i == pos);
				tabLayout.getTabAt(pos).select();
				vp.setCurrentItem(pos);
				Fragment page = ((TabPagerAdapter) vp.getAdapter())
						.getFragmentByTitle(getString(R.string.comments).toUpperCase());

				if (page != null && page instanceof CommentsListFragment) {
					((CommentsListFragment) page).showKeyboard();
				}
			}
		});
	}

	@Override
	public void onCommentPostedSuccessfully(String comment) {
		//after successfully comment is posted it should updated
		final ViewPager vp = getViewPager();
		if (vp == null || vp.getAdapter() == null || !(vp.getAdapter() instanceof TabPagerAdapter)) return;
		// Looks the page up by the same upper-cased title as the comment button, so it is skipped
		// when no comments tab exists.
		Fragment page = ((TabPagerAdapter) vp.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
		if (page != null && page instanceof CommentsListFragment) {
			((CommentsListFragment) page).getComments(true, false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners built earlier in init() are kept by the null checks, so this only fills in
		// missing ones, which guarantees likeClickListener is non-null below.
		initListeners();
        // The key combines the controller and the guid, so favorite state is stored separately for
        // each item of each content type.
        String key = Strings.build("favortie", "_", getController(), "_", getGuid());
        if (actionFavorite != null) actionFavorite.setSelected(prefMan.getBoolean(key));
		// This activity is the listener's OnUserActionLiked, so the like counts it fetches arrive
		// through onLikedSuccess.
		likeClickListener.getLikesCount();
	}

	private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent photoActivity = new Intent(App.get(), PhotoViewActivity.class);
			photoActivity.putExtra("thumbnail", imageUrl);
			photoActivity.putExtra("id", "");
			photoActivity.putExtra("title", title);
			BaseDetailMvpActivity.this.startActivity(photoActivity);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with request code 140 go to TwitterHelper, and all others are posted to
		// ActivityResultBus so fragments can receive them.
		if (requestCode == 140) {
			TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
		} else {
			ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
		}
	}

    public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Expects both layout params to hold pixel heights: an app bar of 300 with a tab strip of 48
	 * becomes 252 high, so the header does not keep empty space where the tabs were.
	 */
	protected void hideTabLayout() {
		int heightOfTab = tabLayout.getLayoutParams().height;
		int heightOfAppBar = appBarLayout.getLayoutParams().height;
		CoordinatorLayout.LayoutParams coordParams = new CoordinatorLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						heightOfAppBar - heightOfTab);
		appBarLayout.setLayoutParams(coordParams);
		tabLayout.setVisibility(View.GONE);
	}

	protected void showGradient() {
		findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * The image is loaded only after the next layout pass, when the app bar and tab layout params
	 * can be read. If the tree observer is no longer alive, nothing is loaded.
	 */
	protected void setBlurredHeaderImage(final String url) {
		final ViewTreeObserver observer = appBarLayout.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removing the listener at once makes the load happen a single time, although
					// global layout fires repeatedly.
					appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int heightOfAppBar = appBarLayout.getLayoutParams().height;
					// A single tab or none counts as zero height, so the blurred area covers the
					// whole app bar, for example 300 - 0 instead of 300 - 48 = 252.
					final int heightOfTab = tabLayout.getTabCount() <= 1 ? 0 : tabLayout.getLayoutParams().height;
                    final int heightOfDrawable = heightOfAppBar - heightOfTab;

					Glide.with(App.get())
							.load(UrlHelper.toHttps(url))
							.centerCrop()
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.bitmapTransform(new BitmapTransformation(App.get()) {
							@Override
							protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
								return GraphicsHelper.blur(App.get(), bitmap, BLUR_RADIUS,
										Utils.getDeviceWidth(), heightOfDrawable, 0, heightOfTab);
							}

							@Override
							public String getId() {
								// Glide uses this id in the cache key of the transformed result,
								// so each url keeps its own cached blur.
								return url;
							}
						}).into(new SimpleTarget<GlideDrawable>() {
							@Override
							public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
								resource.setAlpha(ALPHA);
								appBarLayout.setBackground(resource);
							}
						});
				}
			});
		}
	}

	public void expandAppbarLayout(boolean isExpand) {
		appBarLayout.setExpanded(isExpand, true);
	}

	protected String getShareType() {
		return "app";
	}

	protected void getDetail() {
	}

	/**
	 * Each listener is created only when its field is null, so repeated calls keep the existing
	 * instances, along with the guid and controller read when they were first built.
	 */
	private void initListeners() {
		if (shareClickListener == null) {
			final GAScreen detailScreenByController = GATrackingHelper.getDetailScreenByController(getController());
			shareClickListener = new OnShareClickListener(BaseDetailMvpActivity.this,
												getGuid(), getShareType(), detailScreenByController);
		}
		if (favoriteClickListener == null) {
			favoriteClickListener = new OnFavoriteClickListener(BaseDetailMvpActivity.this,
												getGuid(), getController(),
												new OnUserActionFavorite() {
				@Override
				public void onFavoriteSuccess(boolean newFavoriteValue) {
					// actionFavorite is assumed to exist here, since the favorite listener is only
					// reachable through that button.
					actionFavorite.setSelected(newFavoriteValue);
				}
			});
		}
		if (likeClickListener == null) {
			likeClickListener = new OnLikeClickListener(BaseDetailMvpActivity.this,
												getGuid(), getController(), BaseDetailMvpActivity.this);
		}

	}

	public int getItemType() {
		return 0;
	}

	public String getGuid() {
		return itemId;
	}

	public String getCommentType() {
		return commentType;
	}

	@Override
	public void onLikedSuccess(int likesCount, boolean isVoted) {
		if (actionLike != null) {
			actionLike.setCounterValue(likesCount + "");
			actionLike.setSelected(isVoted);
			// The counter is hidden when there are no likes, so 0 shows nothing and 3 shows "3".
			actionLike.setCounterVisible(likesCount > 0 ? true : false);
		}
	}

	/**
	 * Like the like counter: a count of 0 hides the badge, and any positive count shows it.
	 * Nothing happens without an action panel.
	 */
	public void updateCommentsCount(int count) {
		if (actionComment != null) {
			actionComment.setCounterValue(count + "");
			actionComment.setCounterVisible(count > 0 ? true : false);
		}
	}
}
