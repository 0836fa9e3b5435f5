// Stand-in for Google Places' GeoDataApi (play-services-places), which is not served here.
// Autocomplete predictions come from Google's Places service, which can't be reached here: the
// answer is an empty buffer whose status says why (the client is not connected, or the service
// is not available on this host).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public class GeoDataApi {
    /** bounds biases the results; filter (an AutocompleteFilter in the library) is not applied here. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  LatLngBounds bounds, Object filter) {
        Status status = client != null && client.isConnected()
                ? new Status(CommonStatusCodes.NETWORK_ERROR, "Google Places service is not available here")
                : new Status(CommonStatusCodes.API_NOT_CONNECTED, "GoogleApiClient is not connected");
        return PendingResults.immediatePendingResult(
                new AutocompletePredictionBuffer(status, Collections.<AutocompletePrediction>emptyList()));
    }
}
