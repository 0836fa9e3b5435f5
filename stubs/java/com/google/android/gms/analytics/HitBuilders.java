// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics), which is not served here.
// The builders collect a hit's parameters into the map that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    static class Builder<T extends Builder<T>> {
        final Map<String, String> params = new LinkedHashMap<>();

        Builder(String hitType) {
            params.put(Tracker.HIT_TYPE, hitType);
        }

        /**
         * set is package-private here, so callers outside this package can't set arbitrary hit
         * parameters; the library's HitBuilder.set is public.
         */
        @SuppressWarnings("unchecked")
        T set(String name, String value) {
            if (value != null) params.put(name, value);
            else params.remove(name);
            return (T) this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends Builder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends Builder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set(Tracker.CATEGORY, category);
        }

        public EventBuilder setAction(String action) {
            return set(Tracker.ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            return set(Tracker.LABEL, label);
        }
    }
}
