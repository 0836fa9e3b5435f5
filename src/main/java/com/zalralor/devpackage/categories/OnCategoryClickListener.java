package com.zalralor.devpackage.categories;

import android.content.Intent;
import android.view.View;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.SectionListActivity;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.models.DataRow;

/**
 * Opens the tapped category: its sub-categories in a CategoriesActivity of the same section, or,
 * when it has none, its items in a list screen. The tap is tracked under the screen's controller.
 */
public class OnCategoryClickListener implements View.OnClickListener {
    private final CategoriesActivity activity;
    private final DataRow row;

    public OnCategoryClickListener(CategoriesActivity activity, DataRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        String controller = activity.getIntent().getStringExtra("controller");
        GATrackingHelper.trackCategorySelected(controller);
        String id = row.getValue(R.string.K_ID);
        Intent intent;
        if (activity.getDataModel().getCategories(id, true).isEmpty()) {
            intent = new Intent(activity, SectionListActivity.class);
            intent.putExtra("url", ConfigManager.get().getCategorizedSectionUrl(activity.getController(), id));
        } else {
            intent = new Intent(activity, CategoriesActivity.class);
            intent.putExtra("controller", controller);
            intent.putExtra("categoryId", id);
        }
        intent.putExtra("title", row.getValue(R.string.K_NAME));
        activity.startActivity(intent);
    }
}
