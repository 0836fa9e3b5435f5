package com.zalralor.devpackage.categories;

import com.zalralor.models.DataRow;

import java.util.List;

/**
 * A layout of the categories screen (list or grid): built once, then handed each delivery of the
 * model, with the activity's shared list to refill.
 */
public interface CategoriesInterface {
    void init(String categoryId);

    void dataReady(List<DataRow> data, CategoriesModel model);

    void dataReady(List<DataRow> data, CategoriesModel model, boolean isRootCategoryFeatureImageShow);
}
