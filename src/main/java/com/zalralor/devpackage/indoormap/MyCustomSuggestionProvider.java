/*
 * Serves search suggestions by merging indoor map features and outdoor place predictions into one
 * cursor. query takes the typed text from selectionArgs[0] and searches the map manager of the
 * application's IndoorDataProvider by CATEGORY. It then runs the blocking outdoor search and
 * writes the indoor rows first and the outdoor rows after them, numbering _ID across both. Writes
 * are not supported.
 */
package com.zalralor.devpackage.indoormap;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalralor.helpers.App;
import com.point_consulting.pc_indoormapoverlaylib.Manager;
import com.point_consulting.pc_indoormapoverlaylib.Manager.FeatureDesc;

import java.util.List;

public class MyCustomSuggestionProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String query = selectionArgs[0];

        // The provider's context is cast to App to reach the shared indoorDataProvider and its map
        // manager.
        App app = (App)getContext();
        Manager manager = app.indoorDataProvider.m_manager;

        if (manager == null) {
            return null;
        }

        List<FeatureDesc> features = manager.search(query, "CATEGORY", null);
        // Blocks until outdoor predictions return, or gives null at once when outdoor search is
        // unavailable.
        List<IndoorDataProvider.OutdoorFeature> outdoorFeatures = app.indoorDataProvider.searchOutdoorSync(query);

        // A null cursor comes back only when both searches gave null; empty lists still produce an
        // empty cursor.
        if (features == null && outdoorFeatures == null) {
            return null;
        }

        // The sum of both result sizes is the cursor's initial capacity; for example, 3 indoor and
        // 2 outdoor results give 5.
        int count = 0;
        if (features != null) {
            count += features.size();
        }
        if (outdoorFeatures != null) {
            count += outdoorFeatures.size();
        }

        final String[] columns = new String[] {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};

        final MatrixCursor cursor = new MatrixCursor(columns, count);

        int index = 0;

        if (features != null) {

            for (FeatureDesc fd : features) {

                // The second text line shows the feature's CATEGORY property.
                String category = DirectionsActivity.OptString(manager.propsForFeature(fd.m_featureIndex), "CATEGORY");

                final String[] row = new String[5];
                row[0] = String.valueOf(index);
                row[1] = fd.m_name;
                row[2] = category;
                // Indoor rows carry the feature index as intent data id and no extra data.
                row[3] = String.valueOf(fd.m_featureIndex);
                row[4] = null;

                cursor.addRow(row);

                index++;
            }
        }

        if (outdoorFeatures != null) {

            for (IndoorDataProvider.OutdoorFeature f : outdoorFeatures) {

                final String[] row = new String[5];
                row[0] = String.valueOf(index);
                row[1] = f.m_title;
                row[2] = f.m_subtitle;
                // -1 marks an outdoor row, and the place id goes in the extra data instead.
                row[3] = "-1";
                row[4] = f.m_placeId;

                cursor.addRow(row);
                index++;
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Suggestions are read-only, so insert, delete and update all throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
