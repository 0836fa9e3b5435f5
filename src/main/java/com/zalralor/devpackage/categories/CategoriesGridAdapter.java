/*
 * Binds each category row to a grid cell showing the row's name and image, reusing the recycled
 * cell view when one is given. A row whose name matches the "all" string resource takes its image
 * from the model set through setDataModel, so that model has to be set before such a row is drawn.
 */
package com.zalralor.devpackage.categories;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

class CategoriesGridAdapter extends AbstractListAdapter {
	private CategoriesModel dataModel;
	private Activity activity;

	CategoriesGridAdapter(CategoriesGridStrategy gridStrategy, Activity activity, String controller) {
        super(activity);
        this.activity = activity;
	}

	void setDataModel(CategoriesModel dataModel) {
		this.dataModel = dataModel;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
        // items and mInflater come from the base adapter.
        return initPhotosGridItem(cv, parent, items.get(position));
	}

    private View initPhotosGridItem(View cv, ViewGroup parent, DataRow row) {
        if (cv == null) cv = mInflater.inflate(R.layout.categories_grid_photos, parent, false);

        TextView title = (TextView) cv.findViewById(R.id.title);
        String categoryName = row.getValue(R.string.K_NAME);
        ViewBuilder.contentTitleText(title, categoryName);

        ImageView imageView = (ImageView)cv.findViewById(R.id.category_image);
        // E.g. a row named with the same text as R.string.all loads dataModel.getAllImage(); every
        // other row loads its own row image.
        String url = Utils.isEqual(categoryName, getString(R.string.all)) ? dataModel.getAllImage() : row.getValue(R.string.K_ROW_IMAGE);
        // Images skip the memory cache but use every disk cache entry, and a failed load shows the
        // app placeholder.
        Glide.with(activity)
                .load(UrlHelper.toHttps(url))
                .centerCrop()
                .crossFade()
                .skipMemoryCache(true)
                .error(Utils.getPlaceholderId())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        return cv;
    }
}
