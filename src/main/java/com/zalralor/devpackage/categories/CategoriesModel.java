package com.zalralor.devpackage.categories;

import com.dd.plist.NSDictionary;
import com.zalralor.app_39169.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories feed: its display type ("list" or "grid"), the "All" row's image, and a row per
 * category ("categories"), each with its parent's id ("parentId", "0" at the root).
 */
public class CategoriesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	private final String displayType;
	private final String allImage;

	public CategoriesModel(String url) throws Exception {
		NSDictionary xml = fetch(url);
		displayType = valueOf(xml, "displayType");
		allImage = valueOf(xml, "allImage");
		parseSimpleList(xml, "categories", NO_OMIT);
	}

	public String getDisplayType() {
		return displayType;
	}

	public String getAllImage() {
		return allImage;
	}

	/**
	 * The sub-categories of the category (the root's when categoryId is empty or "0"); rows for sale
	 * in the store (with an in-app purchase id) only when isPurchase.
	 */
	public List<DataRow> getCategories(String categoryId, boolean isPurchase) {
		String parent = Utils.isEmpty(categoryId) ? "0" : categoryId;
		List<DataRow> categories = new ArrayList<>();
		for (DataRow row : data) {
			String rowParent = Utils.isEmpty(row.getValue("parentId")) ? "0" : row.getValue("parentId");
			if (parent.equals(rowParent) && (isPurchase || Utils.isEmpty(row.getValue(R.string.K_IA_PURCHASE_ANDROID)))) {
				categories.add(row);
			}
		}
		return categories;
	}
}
