package com.zalralor.devpackage.categories;

import android.content.Intent;
import android.view.View;

import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

/**
 * Opens the tapped category: its sub-categories in a CategoriesActivity of the same section.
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
        Intent intent = new Intent(activity, CategoriesActivity.class);
        intent.putExtra("controller", activity.getController());
        intent.putExtra("categoryId", row.getValue(R.string.K_ID));
        intent.putExtra("title", row.getValue(R.string.K_NAME));
        activity.startActivity(intent);
    }
}
