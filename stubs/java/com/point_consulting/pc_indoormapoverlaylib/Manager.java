// Stand-in for point_consulting's pc_indoormapoverlaylib Manager, which is not served here.
// A small indoor-feature search: the venue's features are read from a GeoJSON-like file (an
// object whose "features" array holds objects with "properties"; src/main/assets/venue.json)
// and searched by name and by a named property.
package com.point_consulting.pc_indoormapoverlaylib;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Manager {
    /** Property that holds a feature's display name ("name" is accepted too). */
    public static final String NAME = "NAME";

    private final List<JSONObject> props = new ArrayList<>();

    /** Reads the venue file; throws IOException when it can't be read or parsed. */
    public Manager(InputStream venue) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = venue.read(buf)) > 0; ) out.write(buf, 0, n);
        try {
            JSONArray features = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject p = features.getJSONObject(i).optJSONObject("properties");
                props.add(p != null ? p : new JSONObject());
            }
        } catch (JSONException e) {
            throw new IOException("venue file: " + e.getMessage(), e);
        }
    }

    /** The manager of the venue file in the app's assets, e.g. fromAsset(context, "venue.json"). */
    public static Manager fromAsset(Context context, String assetName) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            return new Manager(in);
        }
    }

    /**
     * The features whose name or whose value of property contains query (ignoring case), in file
     * order; with filter non-null, only those whose value of property is in filter.
     */
    public List<FeatureDesc> search(String query, String property, Set<String> filter) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<FeatureDesc> found = new ArrayList<>();
        for (int i = 0; i < props.size(); i++) {
            JSONObject p = props.get(i);
            String name = nameOf(p);
            String value = property == null ? "" : p.optString(property, "");
            if (filter != null && !filter.contains(value)) continue;
            if (name.toLowerCase(Locale.ROOT).contains(q) || value.toLowerCase(Locale.ROOT).contains(q)) {
                found.add(new FeatureDesc(i, name));
            }
        }
        return found;
    }

    /** The feature's properties, or null for an index out of range. */
    public JSONObject propsForFeature(int featureIndex) {
        return featureIndex >= 0 && featureIndex < props.size() ? props.get(featureIndex) : null;
    }

    private static String nameOf(JSONObject p) {
        return p.optString(NAME, p.optString("name", ""));
    }

    public static class FeatureDesc {
        public final int m_featureIndex;
        public final String m_name;

        public FeatureDesc(int featureIndex, String name) {
            m_featureIndex = featureIndex;
            m_name = name;
        }
    }

    /** A place on the map: on a level of the venue or outdoors (a place id), at a position. */
    public static class Location {
        public final String m_levelId;
        public final int m_featureIndex;
        public final Coordinate3D m_position;
        public final String m_placeId;
        public final String m_title;

        /** featureIndex is -1 for a location that is no feature of the venue. */
        public Location(String levelId, int featureIndex, Coordinate3D position, String placeId, String title) {
            m_levelId = levelId;
            m_featureIndex = featureIndex;
            m_position = position;
            m_placeId = placeId;
            m_title = title;
        }
    }
}
