// Stand-in for Google Places' AutocompletePrediction (play-services-places), which is not served
// here: one suggested place, its main and secondary text and its place id.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    /** matchStyle would mark the matched part; no match ranges are kept here, so it is not applied. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }
}
