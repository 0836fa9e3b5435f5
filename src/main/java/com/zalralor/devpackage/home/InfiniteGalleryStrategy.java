/*
 * Shows home data in an InfiniteGallery, where a clicked position can be at or past the number of
 * rows. Such a click is mapped back into the data range before the inherited handler runs. init
 * creates the adapter, so it must run before onItemClick or resume use it.
 */
package com.zalralor.devpackage.home;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.InfiniteGalleryAdapter;
import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;
import com.zalralor.views.InfiniteGallery;
import com.zalralor.views.PageControl;

import java.util.List;

class InfiniteGalleryStrategy extends AbstractHomeStrategy {
    static final String TAG = InfiniteGalleryStrategy.class.getName();

	private InfiniteGallery gallery;
	private FragmentActivity mActivity;
	private InfiniteGalleryAdapter galleryAdapter;

    InfiniteGalleryStrategy(final FragmentActivity mActivity, List<DataRow> data) {
		super(mActivity, data);
		this.mActivity = mActivity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, int position, final long id) {
		
		if( position >= data.size() ) {
			// Wraps with getHelpVal as an offset; with 5 rows and a help value of 2, position 13
			// becomes 15 % 5 = 0.
			position = ( position + galleryAdapter.getHelpVal() ) % data.size() ;
		}
		
		super.onItemClick(parent, v, position, id);
	}
	
	@Override
	public void init() {
		
		gallery = (InfiniteGallery) home.findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		
		gallery.setPageControl((PageControl) home
				.findViewById(R.id.pictures_page_control), data.size());
				
		gallery.setOnItemClickListener(this);
		galleryAdapter = new InfiniteGalleryAdapter(mActivity);
		
		galleryAdapter.setImageUrlKey(Keys.get(R.string.K_IMG));
		galleryAdapter.setItems(data);
		gallery.setAdapter(galleryAdapter);
		
		int selection = galleryAdapter.getCount()/2;
		// Starts near the middle of the adapter, rounded down to a multiple of 3; a count of 1000
		// gives 500, then 498.
		selection = selection - selection%3;
		gallery.setSelection(selection);
	}

	@Override
	public void resume() {
		super.resume();
		
		galleryAdapter.notifyDataSetChanged();
	}

}
