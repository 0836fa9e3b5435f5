/*
 * Custom app bar that inflates its own layout, binds the child views and colors them from
 * ThemeManager keys. It then offers methods to set the title and subtitle, add icon or text
 * buttons, show a styled search field and briefly slide in an error bar. Both constructors take an
 * AttributeSet and run the same initViews. The error bar relies on one saved value, its starting
 * vertical offset, which showMessageError animates away from and back to. All child fields stay
 * null until ButterKnife.bind has run inside initViews.
 */
package com.zalralor.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class ToolbarView extends LinearLayout {

    LinearLayout mLayoutToolbar;

    LinearLayout mLayoutTitle;

    TextView mTextTitle;
    TextView mTextSubtitle;

    SearchView mSearchView;

    LinearLayout mLayoutUpButton;
    FontIcon mIconUp;

    LinearLayout mLayoutButtons;

    FrameLayout mLayoutMessage;
    TextView mTextMessage;
    /**
     * Vertical offset the error bar has right after inflation. showMessageError slides the bar
     * back to this offset.
     */
    private int mMessageLayoutTranslationY;
    /**
     * Length in milliseconds of each slide of the error bar, both in and out.
     */
    private final int ERROR_MESSAGE_DURATION = 250;
    /**
     * Milliseconds the error bar stays fully shown before it slides back.
     */
    private final int ERROR_MESSAGE_DELAY = 2000;
    /**
     * Alpha out of 255 for the search hint color, just under half opacity.
     */
    private final int SEARCH_ALPHA = 126;
    /**
     * Hint text for the search field, set from a string resource by the view binder during
     * ButterKnife.bind.
     */
    String searchValue;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // Attributes are read with no default style. The array must be recycled, and the finally
        // block does this even if inflation or binding throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ToolbarView,
                0, 0);

        try {
            View view = LayoutInflater.from(context).inflate(com.zalralor.app_39169.R.layout.view_toolbar, this, true);
            // Binding must come before any use of the child fields below, which are null until
            // then.
            ButterKnife.bind(this, view);
            // the error bar's resting place, off screen, that it slides back to
            mMessageLayoutTranslationY = (int) mLayoutMessage.getTranslationY();

            mLayoutToolbar.setBackground(new ColorDrawable(ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_NAVIGATION_BAR_BG_COLOR)));

            String title = a.getString(R.styleable.ToolbarView_titleText);
            // A missing titleText attribute yields null, which is shown as empty text.
            mTextTitle.setText(title == null ? "" : title);
            mTextTitle.setTextColor(ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_NAVIGATION_BAR_TITLE_COLOR));

            String subtitle = a.getString(R.styleable.ToolbarView_subtitleText);
            // The subtitle is made visible only when the attribute has text. Otherwise it keeps
            // the visibility set in the layout.
            if (!TextUtils.isEmpty(subtitle)) {
                mTextSubtitle.setVisibility(View.VISIBLE);
                mTextSubtitle.setText(subtitle);
            }
            mTextSubtitle.setTextColor(ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_NAVIGATION_BAR_TITLE_COLOR));

            mIconUp.setTextColor(ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_NAVIGATION_BAR_ICON_COLOR));
            // A press on the up button hides the keyboard first and then acts as Back. The cast
            // requires the view's context to be an Activity.
            mLayoutUpButton.setOnClickListener((View v) -> {
                ViewBuilder.hideSoftKeyboard(v);
                ((Activity) v.getContext()).onBackPressed();
            });
            // Setting elevation through ViewCompat does nothing on platform versions that lack
            // elevation.
            ViewCompat.setElevation(mLayoutToolbar, Utils.pix(6));
        } finally {
            a.recycle();
        }
    }

    /**
     * Both add methods append a new ToolbarButtonView at the end of the button row, passing true
     * for icon buttons and false for text buttons.
     */
    public ToolbarButtonView addIconButton(int iconId) {
        return addButton(new ToolbarButtonView(getContext(), iconId, true));
    }

    public ToolbarButtonView addTextButton(int textId) {
        return addButton(new ToolbarButtonView(getContext(), textId, false));
    }

    private ToolbarButtonView addButton(ToolbarButtonView button) {
        mLayoutButtons.addView(button);
        return button;
    }

    /**
     * Removes every view in the button row, not only the buttons added through addIconButton or
     * addTextButton.
     */
    public void clearIcons() {
        mLayoutButtons.removeAllViews();
    }

    public void setTitle(int resID) {
        mTextTitle.setText(getContext().getString(resID));
    }

    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    /**
     * Null or empty text does nothing: the old subtitle and its visibility stay as they are, so
     * this method cannot hide a subtitle.
     */
    public void setSubtitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            mTextSubtitle.setVisibility(View.VISIBLE);
            mTextSubtitle.setText(subTitle);
        }
    }


    /**
     * The value -1 hides the up button. Any other value is treated as a string resource id and
     * shown as the icon text. The layout is returned in both cases.
     */
    public View setUpButtonResource(int textId) {
        if (textId == -1) {
            mLayoutUpButton.setVisibility(GONE);
        } else {
            mLayoutUpButton.setVisibility(VISIBLE);
            mIconUp.setText(getContext().getString(textId));
        }
        return mLayoutUpButton;
    }

    public FontIcon getIconUp() {
        return mIconUp;
    }

    public void setIconsColor(int color) {
        // Only ToolbarButtonView children are recolored, and other views in the row are skipped.
        // The up icon is always recolored.
        for (int i = 0; i < mLayoutButtons.getChildCount(); i++)
            if (mLayoutButtons.getChildAt(i) instanceof ToolbarButtonView) {
                ((ToolbarButtonView) mLayoutButtons.getChildAt(i)).setTextColor(color);
            }
        mIconUp.setTextColor(color);
    }

    public void setBg(Drawable background) {
        mLayoutToolbar.setBackground(background);
    }

    public void showMessageError(String message) {
        mTextMessage.setText(message);
        // Slides the bar to offset 0 over 250 ms. Its end callback then starts the return to the
        // saved offset after a 2000 ms pause. The animator keeps its start delay and listener
        // between runs, so the delay is reset to 0 here and the listener is cleared on the return
        // run. Without that, the return run would end by starting itself again.
        mLayoutMessage.animate()
                .setStartDelay(0)
                .translationY(0)
                .setDuration(ERROR_MESSAGE_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mLayoutMessage.animate()
                                .setListener(null)
                                .translationY(mMessageLayoutTranslationY)
                                .setDuration(ERROR_MESSAGE_DURATION)
                                .setStartDelay(ERROR_MESSAGE_DELAY)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    /**
     * Shows and styles the toolbar's search view.
     * @return The search view
     */

    public SearchView addSearchView() {

        // Shows the search view that the layout already contains. Calling again restyles it and
        // replaces its focus listener.
        mSearchView.setVisibility(VISIBLE);
        mSearchView.setQueryHint(searchValue);
        int searchFieldColor = ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_NAVIGATION_BAR_TITLE_COLOR);
        int iconsColor = ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_NAVIGATION_BAR_ICON_COLOR);
        new SearchViewFormatter()
                .setSearchBackGroundColorResource(ThemeManager.get().getColor(com.zalralor.app_39169.R.string.K_NAVIGATION_BAR_BG_COLOR))
                .setInsideSearchIconVisible(false)
                .setSearchTextColorResource(searchFieldColor)
                .setSearchHintColorResource(Color.argb(SEARCH_ALPHA, Color.red(searchFieldColor), Color.green(searchFieldColor), Color.blue(searchFieldColor)))
                .setSearchCloseColorResource(iconsColor)
                .setSearchIconOutsideColorResource(iconsColor)
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .format(mSearchView);

        // While focused, the title is hidden and the search view gets width 0 with weight 1, so it
        // fills the space left in the row. On losing focus it goes back to wrap-content width with
        // no weight and collapses to its icon.
        mSearchView.setOnQueryTextFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                mLayoutTitle.setVisibility(GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                mSearchView.setLayoutParams(params);
            } else {
                mLayoutTitle.setVisibility(VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
                mSearchView.setLayoutParams(params);
                mSearchView.setIconified(true);
            }
        });
        return mSearchView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Shows a short toast when the hardware keyboard becomes available or hidden. Any other
        // value, such as undefined, shows nothing.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(getContext(), "TB!  keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(getContext(), "TB! keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }
}
