/*
 * RecyclerView adapter for the category list: each row shows an optional image and the row name,
 * and opens its category through OnCategoryClickListener when tapped. setItems keeps the given
 * list reference itself, so later changes to that list show up after the next notify.
 */
package com.zalralor.devpackage.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.Arrays;
import java.util.List;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {
    private List<DataRow> mValues;
    private CategoriesActivity mActivity;

    public CategoriesListAdapter(CategoriesActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setItems(List<DataRow> items) {
        this.mValues = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categories_item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DataRow row = mValues.get(position);

        String url = row.getValue(R.string.K_ROW_IMAGE);

        // The image is hidden only when the row has no image key and its name equals the "all"
        // string; every other row, even one without an image key, loads its URL and falls back to
        // the placeholder on failure.
        if (!Arrays.asList(row.keys).contains(R.string.K_ROW_IMAGE) &&
                row.getValue(R.string.K_NAME).equals(holder.avatar.getContext().getString(R.string.all))) {
            // Visibility is set in both branches because holders are recycled and may still carry
            // the previous row's state.
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            Glide.with(holder.avatar.getContext())
                    .load(UrlHelper.toHttps(url))
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(false)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.avatar);
        }

        ViewBuilder.contentTitleText(holder.title, row.getValue(R.string.K_NAME));

        ViewBuilder.listViewRow(holder.mView, position);

        holder.mView.setOnClickListener(new OnCategoryClickListener(mActivity, row));
    }


    @Override
    public int getItemCount() {
        // A null list, before setItems is first called, counts as empty.
        return mValues == null ? 0 : mValues.size();
    }

    /**
     * Caches the row's view lookups once per created holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView avatar;
        public final TextView title;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            avatar = (ImageView) view.findViewById(R.id.category_image);
            title = (TextView) view.findViewById(R.id.name);
        }
    }
}
