/*
 * Presents categories as a vertical list topped by an optional header that cycles through featured
 * images. init wires up a ViewFlipper with fade animations and a 5 s interval, plus a RecyclerView
 * with the list adapter, and runs before dataReady. Each dataReady refills the activity's category
 * list and the featured subset, posts the header build when allowed, then posts the adapter
 * update. The header rotates three CView image views: setFirst loads the first image, sizes the
 * flipper and starts flipping, and each later in-animation on a CView advances the active row and
 * view and preloads the next image.
 */
package com.zalralor.devpackage.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.L;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListStrategy implements CategoriesInterface {
    public static final String TAG = CategoriesListStrategy.class.getName();

    private CategoriesListAdapter listAdapter;
    private ViewFlipper flipper;

    /**
     * False when exactly one row is featured, so the header shows it without flipping.
     */
    private boolean shouldFlip;

    private CView imageView1;
    private CView imageView2;
    private CView imageView3;
    /**
     * Set only after the first image has been laid out; until then CView ignores in-animations.
     */
    private boolean isFirstImageLoaded;
    /**
     * Set by the posted list update; once true, later deliveries do not build the header again.
     */
    private boolean initialized = false;

    private List<DataRow> featured = new ArrayList<>();
    /**
     * Index into featured of the row shown by activeImageView; starts at 0 and wraps.
     */
    private int activeDataRowIdx;

    private String categoryId;
    private CategoriesActivity categoriesActivity;
    private CView activeImageView;

    /**
     * Posted rather than run directly, so it runs on the activity's handler after dataReady
     * returns and before the list update posted after it.
     */
    private Runnable initFlipper = new Runnable() {
        @Override
        public void run() {
            L.d(TAG, "init flipper");
            flipper.removeAllViews();
            createImageViews();
        }
    };

    public CategoriesListStrategy(CategoriesActivity _categoriesActivity) {
        categoriesActivity = _categoriesActivity;
    }

    @Override
    public void init(String categoryId) {
        this.categoryId = categoryId;

        flipper = (ViewFlipper) categoriesActivity.findViewById(R.id.flipper);
        flipper.setVisibility(View.VISIBLE);
        Animation anim = Anims.newFadeIn();
        anim.setDetachWallpaper(true);
        flipper.setInAnimation(anim);
        anim = Anims.newFadeOut();
        anim.setDetachWallpaper(true);
        flipper.setOutAnimation(anim);
        flipper.setAnimateFirstView(true);
        // Auto start is off; flipping begins in setFirst once the first image has loaded.
        flipper.setAutoStart(false);
        flipper.setFlipInterval(5000);

        listAdapter = new CategoriesListAdapter(categoriesActivity);
        RecyclerView recyclerView = (RecyclerView) categoriesActivity.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(categoriesActivity));
        recyclerView.setAdapter(listAdapter);
        recyclerView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
    }

    @Override
    public void dataReady(List<DataRow> data, CategoriesModel model) {
        // Without the flag the root level "0" never shows the header.
        dataReady(data, model, false);
    }

    @Override
    public void dataReady(List<DataRow> data, CategoriesModel model, boolean isRootCategoryFeatureImageShow) {
        // data is the activity's categories list. It is cleared and refilled in place because the
        // adapter reads that same list.
        data.clear();

        // True when the config has no value for this key; it is passed on to select which rows
        // getCategories returns.
        boolean isPurchase = ConfigManager.get().getData(R.string.K_IA_PURCHASE_ANDROID) == null;
        List<DataRow> category = model.getCategories(categoryId, isPurchase);
        data.addAll(category);
        // featured is refilled on each delivery. Only rows with a non-empty featured image stay in
        // it.
        featured.clear();
        // A second call gives featured its own list, so removing rows here leaves data untouched.
        // E.g. five categories of which two have a featured image leave featured with two rows and
        // shouldFlip true.
        featured.addAll(model.getCategories(categoryId, isPurchase));

        List<DataRow> withoutFeaturedImage = new ArrayList<>();
        for (DataRow r : featured) {
            if (Utils.isEmpty(r.getValue(R.string.K_FEATURED_IMAGE))) {
                withoutFeaturedImage.add(r);
            }
        }
        featured.removeAll(withoutFeaturedImage);

        // The flipper is built only before the first posted list update sets initialized. A single
        // featured image is shown without flipping. The root category shows it only when the
        // activity asks for it (the locations controllers); sub-categories always do.
        if (!initialized && !(featured.isEmpty()) && (isRootCategoryFeatureImageShow || !"0".equals(categoryId))) {
            categoriesActivity.getHandler().post(initFlipper);
            shouldFlip = !(featured.size() == 1);
        }

        // The adapter receives getCategories(), the same list just refilled through data.
        categoriesActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listAdapter.setItems(categoriesActivity.getCategories());
                listAdapter.notifyDataSetChanged();
                initialized = true;
            }
        });
    }

    private void createImageViews() {
        flipper.addView(imageView1 = new CView(categoriesActivity),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flipper.addView(imageView2 = new CView(categoriesActivity),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flipper.addView(imageView3 = new CView(categoriesActivity),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setFirst();
    }

    private void setFirst() {
        // The first row is shown by imageView1; a null image URL hides the whole header instead.
        final DataRow firstFeatured = featured.get(0);
        String url = firstFeatured.getValue(R.string.K_FEATURED_IMAGE);
        if (url == null) {
            flipper.setVisibility(View.GONE);
            return;
        }

        activeImageView = imageView1;

        Glide.with(activeImageView.getContext())
                .load(UrlHelper.toHttps(url))
                .asBitmap()
                .error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        flipper.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams p = flipper.getLayoutParams();
                        // Scales the header to the device width, keeping the bitmap's aspect ratio
                        // with integer division: an 800x400 bitmap on a 1080-pixel-wide device
                        // gives a height of 400*1080/800 = 540.
                        p.width = Utils.getDeviceWidth();
                        int height = resource.getHeight();
                        int width = resource.getWidth();
                        p.height = (height * Utils.getDeviceWidth()) / width;
                        flipper.setLayoutParams(p);

                        // All three views get the same size, so the header keeps its height while
                        // flipping.
                        ViewGroup.LayoutParams pv = activeImageView.getLayoutParams();
                        pv.width = p.width;
                        pv.height = p.height;
                        activeImageView.setLayoutParams(pv);
                        imageView2.setLayoutParams(pv);
                        imageView3.setLayoutParams(pv);

                        activeImageView.setOnClickListener(new OnCategoryClickListener(categoriesActivity, firstFeatured));

                        // activeDataRowIdx is still 0 here, so the next view is preloaded with
                        // featured row 1.
                        if (shouldFlip) {
                            flipper.startFlipping();
                            prepareNextView(featured.get(getNextIndex()));
                        }

                        // The flag is set one posted step after the first layout pass, and the
                        // listener removes itself so this happens once.
                        imageView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isFirstImageLoaded = true;
                                    }
                                });
                            }
                        });
                        // Returning false lets Glide go on to deliver the bitmap to the target
                        // below.
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        activeImageView.setImageBitmap(resource);
                    }
                });
    }

    private void prepareNextView(DataRow dr) {
        // Picks the view after the active one in the order 1, 2, 3, 1, which matches the order in
        // which the flipper shows its children.
        ImageView v = activeImageView == imageView1 ? imageView2 : activeImageView == imageView2 ? imageView3 : imageView1;
        // Clearing first keeps the reused view from showing its old image while the new one loads;
        // its click listener then switches to the row it will show.
        v.setImageBitmap(null);
        v.setOnClickListener(new OnCategoryClickListener(categoriesActivity, dr));
        String url = dr.getValue(R.string.K_FEATURED_IMAGE);

        Glide.with(v.getContext())
                .load(UrlHelper.toHttps(url))
                .asBitmap()
                .centerCrop()
                .error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(v);
    }

    private int getNextIndex() {
        // Wraps to the start: with three featured rows index 2 gives 0, and with one row it is
        // always 0.
        return activeDataRowIdx == featured.size() - 1 ? 0 : activeDataRowIdx + 1;
    }

    private void setActiveIndex() {
        if (activeDataRowIdx < featured.size() - 1)
            ++activeDataRowIdx;
        else
            activeDataRowIdx = 0;
    }

    private void setActiveImageView() {
        // Rotates 1, 2, 3, 1; a null active view stays null.
        activeImageView = activeImageView == imageView1 ? imageView2 : activeImageView == imageView2 ? imageView3 : activeImageView == imageView3 ? imageView1 : activeImageView;
    }

    private class CView extends ImageView {


        public CView(Context context) {
            super(context);
        }

        @Override
        protected void onAnimationStart() {
            // Acts only on the flipper's in-animation, after the first image has loaded and not
            // within a second of resume. With three featured rows, view1 shows row 0 and view2
            // holds row 1; flipping to view2 moves the index to 1, makes view2 active and loads
            // row 2 into view3, and the next flip loads row 0 into view1.
            if (getAnimation() == flipper.getInAnimation() && isFirstImageLoaded && !categoriesActivity.isResuming) {
                // If the list update has not yet set initialized, this animation sets it and
                // advances nothing.
                if (!initialized) {
                    initialized = true;
                    super.onAnimationStart();
                    return;
                }
                setActiveIndex();
                setActiveImageView();
                prepareNextView(featured.get(getNextIndex()));
            }
            super.onAnimationStart();
        }
    }
}
