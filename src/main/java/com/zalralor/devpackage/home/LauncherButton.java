/*
 * A launcher tile view built in two steps. The constructor reads icon, button and margin sizes
 * from the launcher configuration, converts them for the device and prepares a hidden container.
 * init then fills that container from one DataRow and attaches it to the tile. Sizes fall back to
 * fixed defaults when no launcher data is configured. init should run once per tile, because a
 * second call adds the already attached container again, and Android rejects a child that already
 * has a parent.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class LauncherButton extends LinearLayout {
	public static final String TAG = LauncherButton.class.getName();

	public static final int DEFAULT_BUTTON_WIDTH = 80;
	public static final int DEFAULT_BUTTON_HEIGTH = 80;
	public static final int DEFAULT_ICON_WIDTH = 40;
	public static final int DEFAULT_ICON_HEIGTH = 40;
	
	/**
	 * Pixel sizes after device conversion; initialize writes them and init reads them.
	 */
	private int iconWidth;
	private int iconHeight;
	
	private int newButtonWidth;
	private int newButtonHeight;
	
	private LauncherButtonContainerLayout container;
	private DataRow row;

	public LauncherButton(final Activity activity, final int height) {
		super(activity);
		
		initialize(height);
	}
	
	public void addContainer() {
		addView(container);
	}

	
	public void init(final DataRow row) {
		final LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.launcher_button, this, false);
		
		// text
		final TextView tv = (TextView) buttonLayout.findViewById(R.id.text);
		// The label is trimmed before the emptiness check, so surrounding spaces never reach the
		// TextView.
		String label = row.getValue(R.string.ICON_TEXT).trim();
		
		if(!Utils.isEmpty(label)) {
			int color = row.getInt(R.string.TAB_ICON_TEXT_RGBA);
			tv.setTextColor(color);
			// The shadow uses the text's own colour, offset one pixel right and down with radius
			// 1.
			tv.setShadowLayer(1, 1, 1, color);
			tv.setText(label);
		}
		else {
			tv.setVisibility(View.GONE);
		}
		
		// icon
		final LauncherImageView buttonIcon = (LauncherImageView) buttonLayout
				.findViewById(R.id.icon);
		buttonIcon.setVisibility(View.INVISIBLE);
		
		// The icon size comes from the converted configuration, replacing whatever size the
		// inflated layout declares.
		buttonIcon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
		buttonIcon.requestLayout();
		buttonIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		String iconUrl = row.getValue(R.string.TAB_ICON_IMAGE_URL);
		if(!Utils.isEmpty(iconUrl)) {
			buttonIcon.setImageUrl(iconUrl);
		}
		
		// background
		String buttonUrl = row.getValue(R.string.TAB_BUTTON_IMAGE_URL);
		if(!Utils.isEmpty(buttonUrl)) {
			// The container turns visible only when this background bitmap loads. A row with no
			// button image URL shows its container at once.
			container.setBackgroundUrl(buttonUrl, newButtonWidth, newButtonHeight);
		} else {
			container.setVisibility(View.VISIBLE);
		}
		
		int overlay = row.getInt(R.string.TAB_BUTTON_OVERLAY_RGBA);
		// A value of -1 means no overlay; any other colour adds a full-size layer before
		// buttonLayout, so the text and icon draw on top of it.
		if(overlay != -1)
			container.setOverlay(overlay);
		
		container.addView(buttonLayout);
		
		addContainer();
	}

	
	private void initialize(final int height) {
		
        final ConfigManager confMan = ConfigManager.get();
        
        DataRow data = confMan.getData(R.string.K_LAUNCHER_DATA);
        
        row = data;
        
        int ICON_WIDTH;
        int ICON_HEIGHT;
        int BUTTON_WIDTH;
        int BUTTON_HEIGHT;
        int BUTTON_MARGIN_X;
        int BUTTON_MARGIN_Y;
        
    	// ICON_WIDTH is read from data and the rest from row, which refer to the same object at
    	// this point.
    	if(data != null) {
    		ICON_WIDTH = data.getInt(R.string.ICON_WIDTH);
    		ICON_HEIGHT = row.getInt(R.string.ICON_HEIGHT);
    		BUTTON_WIDTH = row.getInt(R.string.BUTTON_WIDTH);
    		BUTTON_HEIGHT = row.getInt(R.string.BUTTON_HEIGHT);
    		BUTTON_MARGIN_X = row.getInt(R.string.BUTTON_MARGIN_X);
    		BUTTON_MARGIN_Y = row.getInt(R.string.BUTTON_MARGIN_Y);
    		
    	} else {
    		ICON_WIDTH = DEFAULT_ICON_WIDTH;
    		BUTTON_WIDTH = DEFAULT_BUTTON_WIDTH;
    		ICON_HEIGHT = DEFAULT_ICON_HEIGTH;
    		BUTTON_HEIGHT= DEFAULT_BUTTON_HEIGTH;
    		BUTTON_MARGIN_X = 0;
    		BUTTON_MARGIN_Y = 0;
    	}
        
        Point iconSize = Utils.deviceSizeConversion(new Point(ICON_WIDTH, ICON_HEIGHT));
        // Only the button size is converted against the height passed to the constructor; the icon
        // and margin sizes use the plain device conversion.
        Point buttonSize = Utils.deviceSizeConversionWithHeight(new Point(BUTTON_WIDTH, BUTTON_HEIGHT), height);
        Point buttonMarginSize = Utils.deviceSizeConversion(new Point(BUTTON_MARGIN_X, BUTTON_MARGIN_Y));
        
        iconWidth = Utils.pix(iconSize.x);
        iconHeight = Utils.pix(iconSize.y);
        
        newButtonWidth = Utils.pix(buttonSize.x);
        newButtonHeight = Utils.pix(buttonSize.y);
        
        int buttonMarginX =  Utils.pix(buttonMarginSize.x);
        int buttonMarginY =  Utils.pix(buttonMarginSize.y);
        
		// The margins become this view's top and right padding, so the gap between tiles lies
		// inside each tile's own bounds.
		setPadding(0, buttonMarginY, buttonMarginX, 0);
		
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newButtonWidth, newButtonHeight);
		
		container = new LauncherButtonContainerLayout((Activity)getContext());
        container.setLayoutParams(lp);
        container.setGravity(Gravity.CENTER);
        // Starts invisible; init decides whether it becomes visible at once or only after its
        // background image loads.
        container.setVisibility(View.INVISIBLE);
	}
}
