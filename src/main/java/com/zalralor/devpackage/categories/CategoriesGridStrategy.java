/*
 * Swaps the categories screen's recycler view for a two-column GridView added to the activity's
 * view holder. init must run before dataReady, because dataReady uses the adapter that init
 * creates. Each delivery refills the activity's shared list with the chosen category's children
 * and passes both the list and the model to the adapter. A tap wraps the tapped row in an
 * OnCategoryClickListener.
 */
package com.zalralor.devpackage.categories;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Grid layout: a two-column grid in the activity's view holder, a cell per category.
 */
public class CategoriesGridStrategy implements CategoriesInterface {
    private final CategoriesActivity activity;
    private CategoriesGridAdapter adapter;
    private String categoryId;

    public CategoriesGridStrategy(CategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void init(String categoryId) {
        this.categoryId = categoryId;
        activity.findViewById(R.id.recycler_view).setVisibility(View.GONE);
        adapter = new CategoriesGridAdapter(this, activity, activity.getController());
        GridView grid = new GridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        // The row is read from the adapter at tap time, so taps follow the latest delivery.
        grid.setOnItemClickListener((parent, view, position, id) ->
                new OnCategoryClickListener(activity, adapter.getItem(position)).onClick(view));
        activity.getViewHolder().addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void dataReady(List<DataRow> data, CategoriesModel model) {
        dataReady(data, model, false);
    }

    @Override
    public void dataReady(List<DataRow> data, CategoriesModel model, boolean isRootCategoryFeatureImageShow) {
        // The shared list is cleared first, so a repeated delivery replaces the rows instead of
        // appending to them.
        data.clear();
        // Rows with an in-app purchase id are kept only when the configuration has no
        // K_IA_PURCHASE_ANDROID entry; isRootCategoryFeatureImageShow is not used here.
        data.addAll(model.getCategories(categoryId, ConfigManager.get().getData(R.string.K_IA_PURCHASE_ANDROID) == null));
        adapter.setDataModel(model);
        adapter.setItems(data);
    }
}
