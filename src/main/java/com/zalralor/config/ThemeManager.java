/*
 * Resolves theme colors from a configuration tree and turns them into Android color state lists
 * and drawables. One lazily created instance keeps the root row handed to setConfiguration, and
 * getColor reads the theme-data child of that row. When that lookup throws, it falls back to a
 * built-in table and then to white. The static FACTORY and BUTTON members are inner objects of
 * that instance, created during class initialization, and each of their builders calls getColor
 * when invoked, so drawables built before setConfiguration get fallback colors. The same root also
 * supplies background image URLs and the launcher font.
 */
package com.zalralor.config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.zalralor.app_39169.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.HashSet;
import java.util.Set;

public final class ThemeManager implements ConfigConsts.ThemeColors {
	
	public static final String TAG = ThemeManager.class.getName(); 

	/**
	 * Alpha values on the 0 to 255 scale: TRANSPARENCY_90 is 26 of 255, about ten percent opaque,
	 * and TRANSPARENCY_DEFAULT is 170 of 255, about two thirds opaque.
	 */
	public static final int OPAQUE = 255;
	public static final int TRANSPARENT = 0;
	public static final int TRANSPARENCY_90 = 26;
	public static final int TRANSPARENCY_DEFAULT = 170;
	
	/**
	 * This null initializer must stay above FACTORY and BUTTON, because static initializers run in
	 * textual order. If it ran after get() had already created the instance, it would reset the
	 * field, and the next get() would make a second instance that the inner objects don't belong
	 * to.
	 */
	private static ThemeManager INSTANCE = null;
    
    /**
     * Both inner objects are bound to the singleton through get(); BUTTON's methods call FACTORY,
     * which is assigned first.
     */
    public static Factory FACTORY = get().new Factory();
    public static Button BUTTON = get().new Button();
	
    /**
     * Null until setConfiguration runs; getBackgroundUrl and getBackgroundUrls dereference it
     * without a check, so they need setConfiguration first.
     */
    private DataRow root;    
    
    
    private ThemeManager() {
		super();
		INSTANCE = this;
	}

	/**
	 * Returns the one instance, creating it on first call; class initialization already makes that
	 * call when FACTORY is built, so later calls return the same object.
	 */
	public static ThemeManager get() {
    	if (INSTANCE == null) {
    		INSTANCE = new ThemeManager();
    	}
    	
    	return INSTANCE;
    }
    
    
    /**
     * Builds combination normal/selected color state list.
     * 
     * @param defaultColor
     * @param selectedColor
     * @return color state list
     */
	public static ColorStateList buildColorStateList(final int defaultColor, final int selectedColor) {
		// Entries are matched top to bottom and the first match wins, so pressed or selected views
		// get selectedColor and the last entry serves as the fallback; for example, a view that is
		// only focused ends up with defaultColor.
		int[][] states = new int[][] {
	        new int[]{ android.R.attr.state_pressed}, // pressed
	        new int[]{ android.R.attr.state_active}, // active
	        new int[]{ android.R.attr.state_selected}, // selected
	        new int[]{ 0 } // default
		};
		int[] colors = new int[] {
	        selectedColor,
	        defaultColor,
	        selectedColor,
	        defaultColor
		};
		
		return new ColorStateList(states, colors);
	}
    
	
    /**
     * Sets configuration.
     * 
     * @param configuration
     */
    public void setConfiguration(final ConfigModel configuration) {
        this.root = configuration.getFirst();
    }
    
    
    /**
     * Return color associated with specified key.
     * 
     * @param colorKey
     * @return 0xAARRGGBB color
     */
    public int getColor(int colorKey) {
    	int color;    	
    	// Any exception from the lookup, such as the NullPointerException from a null root,
    	// selects the fallback path.
    	try {
			color = root.getChild(R.string.K_THEME_DATA).getInt(colorKey);
		} catch (Exception e) {
			L.w(TAG, "Could not find theme color");
			// fall back to the hardcoded value
			color = getHardcodedColor(colorKey);
			
			// -1 is the table's not-found marker, but parseColor of six f digits gives 0xFFFFFFFF,
			// which is also -1, so white entries take this branch too. The result stays white
			// because getDefaultColor returns Color.WHITE.
			if(color == -1){//hardcoded value not found
				color = getDefaultColor();
			}
		}    	
    	
        return color;
    }
    
    /**
     * Get color by color key.
     * 
     * @param colorKey
     * @return 0xAARRGGBB color
     */
    public int getColor(String colorKey) {
    	int color;    	
    	// Keys given as strings skip the built-in table, which is keyed by resource ids, and fall
    	// straight to white.
    	try {
			color = root.getChild(R.string.K_THEME_DATA).getInt(colorKey);
		} catch (Exception e) {
			L.w(TAG, "Could not find theme color");
			color = getDefaultColor();
		}    	
    	
        return color;
    }
    
    /**
     * Built-in colors keyed by string resource id, each fully opaque because the six-digit form
     * carries no alpha; any key not listed leaves -1.
     */
    public int getHardcodedColor(int colorKey){
    	int color = -1;
    	switch(colorKey){
	    	case R.string.K_CONTENT_BG_COLOR:
	        	color = Color.parseColor("#ffffff");
	        	break;
	    	case R.string.K_CONTENT_TITLE_COLOR:
	        	color = Color.parseColor("#000000");
	        	break;
	    	case R.string.K_CONTENT_TEXT_MAIN_COLOR:
	        	color = Color.parseColor("#000000");
	        	break;
	    	case R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR:
	        	color = Color.parseColor("#b9b9b9");
	        	break;
	    	case R.string.K_LIST_ITEM_PRESSED_COLOR:
	        	color = Color.parseColor("#e6e6e6");
	        	break;
	    	case R.string.K_NAVIGATION_BAR_TITLE_COLOR:
	        	color = Color.parseColor("#ffffff");
	        	break;
	    	case R.string.K_ACCENT_TEXT_COLOR:
	        	color = Color.parseColor("#00af84");
	        	break;
	    	case R.string.K_TAB_INACTIVE_BG_COLOR:
	        	color = Color.parseColor("#232323");
	        	break;
	    	case R.string.K_TAB_ACTIVE_BG_COLOR:
	        	color = Color.parseColor("#ffffff");
	        	break;
	    	case R.string.K_TAB_INACTIVE_TITLE_COLOR:
	        	color = Color.parseColor("#ffffff");
	        	break;
	    	case R.string.K_TAB_ACTIVE_TITLE_COLOR:
	        	color = Color.parseColor("#000000");
	        	break;
	    	case R.string.K_CONTENT_ICON_COLOR:
	        	color = Color.parseColor("#b9b9b9");
	        	break;
	    	case R.string.K_ACTION_PANEL_ICON_COLOR:
	        	color = Color.parseColor("#ffffff");
	        	break;
	    	case R.string.K_COMMENT_BAR_BG_COLOR:
	        	color = Color.parseColor("#ffffff");
	        	break;
	    	case R.string.K_COMMENT_BAR_ICON_COLOR:
	        	color = Color.parseColor("#3b3b3b");
	        	break;
	    	case R.string.K_COMMENT_BAR_DIVIDER_COLOR:
	        	color = Color.parseColor("#b9b9b9");
	        	break;
	    	case R.string.K_COMMENT_BAR_TEXT_COLOR:
	        	color = Color.parseColor("#000000");
	        	break;
	    	case R.string.K_DELIMITER_COLOR:
	        	color = Color.parseColor("#b9b9b9");
	        	break;
	    	case R.string.K_NAVIGATION_BAR_ICON_COLOR:
	        	color = Color.parseColor("#ffffff");
	        	break;
	    	case R.string.K_NAVIGATION_BAR_BG_COLOR:
	        	color = Color.parseColor("#00af84");
	        	break;
	    	case R.string.K_HEADER_BG_COLOR:
	        	color = Color.parseColor("#0a0a0a");
	        	break;
	    	case R.string.K_HEADER_TITLE_COLOR:
	        	color = Color.parseColor("#ffffff");
	        	break;
	    	case R.string.K_HEADER_SUBTITLE_COLOR:
	        	color = Color.parseColor("#b9b9b9");
	        	break;
    	}
    	return color;
    }

    
    public String getBackgroundUrl(int index) {
    	// Stays empty when the theme has no background image list.
    	String url = "";
    	DataRow array = root.getChild(R.string.K_THEME_DATA).getChild(R.string.K_BACKGROUND_IMAGES);
    	if (array != null) {
    		url = array.getValue(index);
    	}
    	
    	return url;
    }
    
    
    public Set<String> getBackgroundUrls() {
    	// The set drops duplicate URLs and keeps no order; entries Utils.isEmpty rejects are
    	// skipped, and a missing list yields an empty set.
    	Set<String> urls = new HashSet<String>();
    	
    	DataRow array = root.getChild(R.string.K_THEME_DATA).getChild(R.string.K_BACKGROUND_IMAGES);
    	
    	if (array != null) {
    		for (String url : array.values) {
    			if (!Utils.isEmpty(url)) {
    				urls.add(url);
    			}
    		}
    	}
    	
    	return urls;
    }
    
    
    public String getFont() {
    	// Null when no configuration is set or the launcher-data child is absent; unlike the
    	// background methods, this one checks root before use.
    	String font = null;
    	
    	if (root != null) {
    		DataRow child = root.getChild(R.string.K_LAUNCHER_DATA);

    		if (child != null) {
    			font = child.getValue(R.string.FONT);
    		}
    	}
    	
    	return font;
    }
    
    
    /**
     * Uses the same state order as buildColorStateList, so the pressed and selected looks take
     * priority over the normal drawable in the last, fallback entry.
     */
    static StateListDrawable buildStateListDrawable(final Drawable normalDrawable, final Drawable pressedDrawable) {
    	final StateListDrawable drawable = new StateListDrawable();
    	
        drawable.addState(new int[]{ android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{ android.R.attr.state_active}, normalDrawable);
        drawable.addState(new int[]{ android.R.attr.state_selected}, pressedDrawable);
        drawable.addState(new int[]{ 0 }, normalDrawable);
        
        return drawable;
    }
    
    
    /**
     * Last resort for getColor, and the source of both colors in Button's text states.
     */
    public int getDefaultColor() {
    	return Color.WHITE;
    }
    
    
    // ----------------------------------------------- FACTORY ------------------------------------------------- //
    
    
    public final class Button {
    	/**
    	 * Built on first call and reused, so every caller of newTextColorStates on BUTTON shares
    	 * one list.
    	 */
    	private ColorStateList textColorStates;    	
    	
    	public StateListDrawable newCloseButtonStates() {
    		// The normal state shows the close icon tinted with the content icon color; the
    		// pressed and selected states show the colored variant tinted with the additional text
    		// color, each wrapped in a single-layer LayerDrawable.
    		final BitmapDrawable normalBitmap = FACTORY.newColoredBitmap(R.drawable.close_button, R.string.K_CONTENT_ICON_COLOR);
            FACTORY.newColoredBitmap(R.drawable.close_button_color, R.string.K_CONTENT_ICON_COLOR);
            final LayerDrawable normalLayer = new LayerDrawable(new Drawable[] {normalBitmap});
            final BitmapDrawable pressedBitmap = FACTORY.newColoredBitmap(R.drawable.close_button_color, R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
            
            return buildStateListDrawable(normalLayer, new LayerDrawable(new Drawable[] {pressedBitmap}));         
    	}
    	
    	
        public ColorStateList newTextColorStates() {
        	// Both colors come from getDefaultColor, so the cached list is white in every state
        	// and does not depend on the configuration.
        	if( textColorStates == null){
	        	final int selectedColor = getDefaultColor();
	        	final int defaultColor = getDefaultColor();
	            final int[][] states = new int[][] { 
	                    new int[] { android.R.attr.state_pressed}, // pressed
	                    new int[0] // default
	            };        
	            final int[] colors = new int[] {selectedColor, defaultColor};        
	
	            textColorStates = new ColorStateList(states, colors);  
        	}
            
            return textColorStates;
        } 
    }    
    
    public final class Factory {
    	
        /**
         * Transparent when idle and the theme pressed color when pressed or selected; fresh
         * drawables are built on each call.
         */
        public StateListDrawable newListColorStates() {
        	final ColorDrawable defaultBg = new ColorDrawable(Color.TRANSPARENT);
    		final ColorDrawable pressedBackground = new ColorDrawable(getColor(R.string.K_LIST_ITEM_PRESSED_COLOR));
    		
    		return buildStateListDrawable(defaultBg, pressedBackground);
        }     
        
    	
    	public BitmapDrawable newColoredBitmap(final int originalDrawableRes, final int colorKey) {
            // The color is looked up at call time through getColor(int), so a missing theme entry
            // tints with the built-in or white fallback.
            final int mainColor = ThemeManager.get().getColor(colorKey);
            return GraphicsHelper.tintDrawableResource(originalDrawableRes, mainColor);
    	}
    	
    	    	
        public ColorStateList newTextColorStates(final int colorKey) {
            final int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed}, // pressed
                    new int[0] // default
            };

            // Pressed and default read the same key, so the text keeps one color whether pressed
            // or not.
            final int pressedColor = ThemeManager.get().getColor(colorKey);
            final int defaultColor = ThemeManager.get().getColor(colorKey);
            final int[] colors = new int[] {pressedColor, defaultColor};        
            
            return new ColorStateList(states, colors);
        }     
        
    	
    	public ColorDrawable newTransparentDrawable() {
    		final ColorDrawable transparent = new ColorDrawable();
    		// Alpha 0 hides the drawable whatever its color.
    		transparent.setAlpha(TRANSPARENT);
    		
    		return transparent;
    	}  	
    	
    	
    	public Drawable newDividerHorizontal() {
    		return new ColorDrawable(get().getColor(R.string.K_DELIMITER_COLOR));
    	}
    	
    	
    	public StateListDrawable newTabStates() {        
            final GradientDrawable inactiveColorDrawable = new GradientDrawable();
            inactiveColorDrawable.setShape(GradientDrawable.RECTANGLE);
            inactiveColorDrawable.setColor(getColor(R.string.K_TAB_INACTIVE_BG_COLOR));
            final ColorDrawable activeColorDrawable = new ColorDrawable(getColor(R.string.K_TAB_ACTIVE_BG_COLOR));
            final LayerDrawable inactiveLayerDrawable = new LayerDrawable(new Drawable[] {inactiveColorDrawable});
            // The active look stacks the active color over the inactive rectangle, so a
            // translucent active color blends with the inactive fill.
            final LayerDrawable activeLayerDrawable = new LayerDrawable(new Drawable[] {inactiveColorDrawable, activeColorDrawable});
            	        
            final StateListDrawable background = new StateListDrawable();
            // Rules are matched in order and the first match wins. Across the three states, the
            // five rules cover all eight combinations: pressed goes to the third rule, and each
            // unpressed mix of selected and focused has its own rule, with selected giving the
            // active look.
            background.addState(new int[] { android.R.attr.state_selected,     // Non-focused states
                    -android.R.attr.state_focused,
                    -android.R.attr.state_pressed
            }, activeLayerDrawable);
            background.addState(new int[] { -android.R.attr.state_selected,
                    -android.R.attr.state_focused,
                    -android.R.attr.state_pressed
            }, inactiveLayerDrawable);
            
            // Any pressed tab shows the active look, whether or not it is selected. A focused,
            // unselected, unpressed tab shows the inactive look.
            background.addState(new int[] { android.R.attr.state_pressed },
                    activeLayerDrawable);
            background.addState(new int[] { android.R.attr.state_focused,
                    -android.R.attr.state_selected,
                    -android.R.attr.state_pressed
            }, inactiveLayerDrawable);
            background.addState(new int[] { android.R.attr.state_focused,
                    android.R.attr.state_selected,
                    -android.R.attr.state_pressed
            }, activeLayerDrawable);
            
            return background;
    	}
    	
    	
    	public ColorStateList newTabTextColorStates() {
    		final int inactiveTab = getColor(R.string.K_TAB_INACTIVE_TITLE_COLOR);
    	    final int activeTab = getColor(R.string.K_TAB_ACTIVE_TITLE_COLOR);
    	    // The inactive title color is the default; pressed or selected tabs get the active
    	    // title color.
    	    return ThemeManager.buildColorStateList(inactiveTab, activeTab);
    	} 
    	
    	
    	public LayerDrawable newPictureFrame() {
    		App.get().getResources();
    		// Tints the frame image with the content background color; the wrapper is then set to
    		// full opacity.
    		final BitmapDrawable bitmapBg = FACTORY.newColoredBitmap(R.drawable.action_modal_color, R.string.K_CONTENT_BG_COLOR);
    		final LayerDrawable bitmapHolder = new LayerDrawable(new Drawable[] {bitmapBg});
    		bitmapHolder.setAlpha(OPAQUE);
    		
    		return bitmapHolder;
    	}
    	
    	
    	public Drawable newActionBarBackground(final boolean translucent) {
    		final int bgColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
    		final ColorDrawable actionBarBg = new ColorDrawable(bgColor);
    		// Only the alpha changes here; when translucent is false, the navigation bar color is
    		// returned fully opaque.
    		if (translucent) {
    			actionBarBg.setAlpha(TRANSPARENCY_DEFAULT);
    		}
    		
    		return actionBarBg;
    	}
    	
    	
    	public GradientDrawable newWhiteHighlightLine() {
    		final GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.WHITE);
            shape.setShape(GradientDrawable.RECTANGLE);
            // Intrinsic size of 100 by 1 pixels; alpha 115 of 255 is about 45 percent opaque.
            shape.setSize(100, 1);
            shape.setAlpha(115);
            
            return shape;
    	}
    }
}
