/*
 * Shows a category screen for one content section. onCreate reads the "controller" extra and
 * derives a title from it when none was supplied. It also decides whether the root level shows a
 * featured header, rewrites the controller name into the one used for the categories request, and
 * starts the load. The loaded model comes back through onDataReady, which hands it to the
 * dataReady runnable on the activity's handler. That runnable picks a grid or list strategy on its
 * first run, then passes the strategy the activity's own categories list to fill; errors only hide
 * the progress view.
 */
package com.zalralor.devpackage.categories;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity {
    public static final String TAG = CategoriesActivity.class.getName();
    private LinearLayout viewHolder;

    private CategoriesInterface categoriesInterface;
    /**
     * Shared with the strategy: it is passed into dataReady and cleared and refilled there, and
     * getCategories returns this same instance to the list adapter.
     */
    private List<DataRow> categories = new ArrayList<>();
    private CategoriesModel dataModel;
    /**
     * True only for the locations controllers; it lets the list strategy show the featured header
     * at the root category "0".
     */
    private boolean isRootCategoryFeatureImageShow;
    private RelativeLayout progress;
    /**
     * Holds the raw extra until the rename below; afterwards it is the name passed to
     * getCategoriesUrl and returned by getController.
     */
    private String controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        // extras, title, categoryId, handler, serviceUrl and confMan are not declared here and
        // come from the base class. The controller extra must be present, since switching on a
        // null String and the replace call below both throw NullPointerException.
        controller = extras.getString("controller");
        isRootCategoryFeatureImageShow = false;
        // A title already set is kept; otherwise each known controller name maps to a string
        // resource, and an unknown name leaves the title unchanged.
        if (TextUtils.isEmpty(title)) {
            switch (controller) {
                case "ProfileCategoriesViewController":
                    title = getString(R.string.links);
                    break;
                case "MusicCategoriesViewController":
                    title = getString(R.string.music);
                    break;
                case "DirectoryCategoriesViewController":
                    title = getString(R.string.directory);
                    break;
                case "LocationsCategoriesViewController":
                    title = getString(R.string.locations);
                    break;
                case "MenusCategoriesViewController":
                    title = getString(R.string.menus);
                    break;
                case "FavoritesCategoriesViewController":
                    title = getString(R.string.favorites);
                    break;
                case "FanWallCategoriesViewController":
                    title = getString(R.string.fan_wall);
                    break;
                case "BioCategoriesViewController":
                    title = getString(R.string.text);
                    break;
                case "PhotosCategoriesViewController":
                    title = getString(R.string.photos);
                    break;
                case "PhotocardsCategoriesViewController":
                    title = getString(R.string.photocards);
                    break;
                case "ItemsCategoriesViewController":
                    title = getString(R.string.books);
                    break;
                case "TopUsersCategoriesViewController":
                    title = getString(R.string.top_guys);
                    break;
                case "DiscCategoriesViewController":
                    title = getString(R.string.discography);
                    break;
                case "StoreCategoriesViewController":
                    title = getString(R.string.store);
                    break;
                case "FeaturesCategoriesViewController":
                    title = getString(R.string.features);
                    break;
                case "SessionsCategoriesViewController":
                    title = getString(R.string.events);
                    break;
                case "VideosCategoriesViewController":
                    title = getString(R.string.videos);
                    break;
                case "MRPollListCategoriesViewController":
                    title = getString(R.string.polls);
                    break;
                case "FeedbackCategoriesViewController":
                    title = getString(R.string.mailing_list);
                    break;
                case "AccountCategoriesViewController":
                    title = getString(R.string.accounts);
                    break;
                case "AttendeesCategoriesViewController":
                    title = getString(R.string.attendees);
                    break;
                case "NewsCategoriesViewController":
                    title = getString(R.string.news);
                    break;
                case "ShowsCategoriesViewController":
                    title = getString(R.string.events);
                    break;
                case "SpeakersCategoriesViewController":
                    title = getString(R.string.people);
                    break;
                case "AboutCategoriesViewController":
                    title = getString(R.string.copyright);
                    break;
            }
        }

        // Checked on the raw name, before the rename, so either spelling of the locations
        // controller turns the root featured header on.
        switch (controller) {
            case "LocationsViewController":
            case "LocationsCategoriesViewController":
                isRootCategoryFeatureImageShow = true;
                break;
        }

        // Tracking uses the name as received, so this call has to stay before the rename.
        GATrackingHelper.trackCategoryScreen(controller);

        // Two names get a fixed replacement and all others drop "Categories", e.g.
        // "MusicCategoriesViewController" becomes "MusicViewController", while the shows
        // controller becomes "TourBusViewController" rather than "ShowsViewController".
        if ("ShowsCategoriesViewController".equals(controller)) {
            controller = "TourBusViewController";
        } else if ("PhotocardsCategoriesViewController".equals(controller)) {
            controller = "MRPhotocardsViewController";
        } else {
            controller = controller.replace("Categories", "");
        }
        // An empty id means the root level, written as "0", which is the value the list strategy
        // compares against.
        if (Utils.isEmpty(categoryId)) categoryId = "0";

        configToolBar(title);

        viewHolder = (LinearLayout) findViewById(R.id.view_holder);
        viewHolder.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        loadCategories();
    }

    public LinearLayout getViewHolder() {
        return viewHolder;
    }

    private void loadCategories() {
        if (progress != null) progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getCategoriesUrl(controller);
        DataAccess.newInstance().getData(serviceUrl, AppSections.CATEGORIES, this);
    }

    public List<DataRow> getCategories() {
        return categories;
    }

    public String getController() {
        return controller;
    }

    public CategoriesModel getDataModel() {
        return dataModel;
    }

    /**
     * True for one second after each resume; the list strategy's image views read it to ignore
     * in-animations replayed while the screen comes back.
     */
    boolean isResuming;

    @Override
    protected void onResume() {
        super.onResume();
        isResuming = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isResuming = false;
            }
        }, 1000);
    }

    /**
     * Runs on the handler. The strategy is chosen once, from the first model's display type:
     * "grid" gives the grid strategy and anything else the list strategy, and init gets the
     * category id before any data is passed. Later deliveries reuse that strategy with the new
     * model.
     */
    DataReadyRunnable dataReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            dataModel = (CategoriesModel) data;
            //Using strategy
            if (categoriesInterface == null) {
                if (Utils.isEqual(dataModel.getDisplayType(), "grid")) categoriesInterface = new CategoriesGridStrategy(CategoriesActivity.this);
                else categoriesInterface = new CategoriesListStrategy(CategoriesActivity.this);
                categoriesInterface.init(categoryId);
            }
            if (progress != null) progress.setVisibility(View.GONE);
            categoriesInterface.dataReady(categories, dataModel, isRootCategoryFeatureImageShow);
        }
    };

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            if (progress != null) progress.setVisibility(View.GONE);
        }
    };

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are switched off before base teardown, since either may still be queued
        // on the handler.
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDataReady(Object data) {
        // The data is stored on the runnable before posting, so execute reads it from its data
        // field on the handler's thread.
        dataReady.setData(data);
        handler.post(dataReady);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }
}
