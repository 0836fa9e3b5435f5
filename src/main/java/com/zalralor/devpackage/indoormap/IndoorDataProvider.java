/*
 * Supplies outdoor place-search results and the device's latest position to an indoor map. The
 * constructor builds and connects a Google API client only when outdoor search or user-location
 * display is enabled. onConnected marks the client connected and calls tryRequestLocationUpdates,
 * which setHaveAccessLocationPermission also calls, so updates start after both connection and
 * permission are in place, whichever comes last. Each fix, first from getLastLocation and then
 * from onLocationChanged, is stored in m_lastLocation and passed to m_googleLocationCallback, and
 * getUserLocation turns it into a map location. Outdoor searches ask Places autocomplete within
 * m_bounds, either blocking or through a callback.
 */
package com.zalralor.devpackage.indoormap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalralor.devpackage.R;
import com.point_consulting.pc_indoormapoverlaylib.Coordinate3D;
import com.point_consulting.pc_indoormapoverlaylib.Manager;
import com.point_consulting.pc_indoormapoverlaylib.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IndoorDataProvider implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Holds one autocomplete prediction: its primary text as title, its secondary text as
     * subtitle, and its place id.
     */
    public static class OutdoorFeature {

        OutdoorFeature(String title, String subtitle, String placeId) {
            m_title = title;
            m_subtitle = subtitle;
            m_placeId = placeId;
        }

        String m_title;
        String m_subtitle;
        String m_placeId;
    }

    public interface SearchCallback {
        void onOutdoorSearchDone(List<OutdoorFeature> features);
    }

    public interface GoogleLocationCallback {
        void onLocation(android.location.Location location);
    }

    public Manager m_manager;
    /**
     * Passed as the bounds of every autocomplete request, so a change applies to later searches.
     */
    public LatLngBounds m_bounds;

    /**
     * Weak, so the provider does not keep the context alive; tryRequestLocationUpdates and
     * getUserLocation check for a cleared reference.
     */
    private WeakReference<Context> activityContext;
    private boolean isOverlay;

    /**
     * These two flags decide in the constructor whether the API client and the location request
     * are created; both start false.
     */
    private boolean m_needOutdoorSearch = false;
    private boolean m_showUserLocation = false;
    /**
     * Set once updates are registered, so later calls to tryRequestLocationUpdates return early
     * instead of registering again.
     */
    private boolean m_requestedLocationUpdates = false;

    private GoogleApiClient m_googleApiClient;
    private LocationRequest m_locationRequest;
    private boolean m_connected;
    private android.location.Location m_lastLocation;

    public GoogleLocationCallback m_googleLocationCallback;

    public IndoorDataProvider(Context context, boolean isOverlay) {

        this.isOverlay = isOverlay;
        activityContext = new WeakReference<Context>(context);

        // When neither feature is on, m_googleApiClient stays null and both search methods return
        // early.
        if (m_needOutdoorSearch || m_showUserLocation) {

            m_googleApiClient = new GoogleApiClient.Builder(activityContext.get())
                    .addApi(Places.GEO_DATA_API)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            m_googleApiClient.connect();
        }

        if (m_showUserLocation) {
            // High accuracy, an update about every 10 seconds and none faster than every 5 seconds
            // (10 * 1000 and 5 * 1000 ms).
            m_locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000)
                    .setFastestInterval(5 * 1000);
        }
    }

    GoogleApiClient getGoogleApiClient() {
        return m_googleApiClient;
    }

    /**
     * Copies each prediction out of the buffer, so the results stay usable after the caller
     * releases it.
     */
    private List<OutdoorFeature> getFeatures(AutocompletePredictionBuffer buffer) {

        List<OutdoorFeature> features = new ArrayList<>();
        for (AutocompletePrediction pr : buffer) {
            final @Nullable CharSequence primaryText = pr.getPrimaryText(null);
            final @Nullable CharSequence secondaryText = pr.getSecondaryText(null);
            final String placeId = pr.getPlaceId();
            OutdoorFeature f = new OutdoorFeature(primaryText.toString(), secondaryText.toString(), placeId);
            features.add(f);
        }

        return features;
    }

    /**
     * Blocks on await() until predictions arrive, so it cannot run on the main thread; returns
     * null when not in overlay mode, when search is off or when there is no client.
     */
    public List<OutdoorFeature> searchOutdoorSync(String query) {

        if (!isOverlay || !m_needOutdoorSearch || m_googleApiClient == null) {
            return null;
        }

        PendingResult<AutocompletePredictionBuffer> result =
                Places.GeoDataApi.getAutocompletePredictions(m_googleApiClient, query, m_bounds, null);

        AutocompletePredictionBuffer buffer = result.await();

        List<OutdoorFeature> features = getFeatures(buffer);
        // Released only after getFeatures has copied the data out.
        buffer.release();

        return features;
    }

    /**
     * Returns false without calling the callback when search is unavailable; otherwise returns
     * true at once and delivers the features to callback later.
     */
    boolean searchOutdoorAsync(String query, final SearchCallback callback) {

        if (!isOverlay || !m_needOutdoorSearch || m_googleApiClient == null) {
            return false;
        }

        PendingResult<AutocompletePredictionBuffer> result =
                Places.GeoDataApi.getAutocompletePredictions(m_googleApiClient, query, m_bounds, null);

        result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(AutocompletePredictionBuffer buffer) {

                List<OutdoorFeature> features = getFeatures(buffer);
                buffer.release();

                callback.onOutdoorSearchDone(features);
            }});

        return true;
    }

    /**
     * Needs a connected client, a live context and, from Android M on, the fine-location
     * permission; if any is missing it returns and waits for the next call from onConnected or
     * setHaveAccessLocationPermission.
     */
    private void tryRequestLocationUpdates() {

        if (m_requestedLocationUpdates || !m_connected || activityContext.get() == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(activityContext.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {

            // Reports the last known fix at once, which may be null, before the first periodic
            // update arrives.
            m_lastLocation = LocationServices.FusedLocationApi.getLastLocation(m_googleApiClient);
            if (m_googleLocationCallback != null) {
                m_googleLocationCallback.onLocation(m_lastLocation);
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(m_googleApiClient, m_locationRequest, this);

            // Set only after both calls succeed, so a SecurityException leaves it false and a
            // later call can try again.
            m_requestedLocationUpdates = true;

        } catch (SecurityException e) {
            Utils.Log("LocationServices.FusedLocationApi.requestLocationUpdates exception: " + e.toString());
        }
    }

    /**
     * Called once fine-location permission is granted, to start updates if the client is already
     * connected.
     */
    public void setHaveAccessLocationPermission() {
        tryRequestLocationUpdates();
    }

    @Override
    public void onConnected(Bundle bundle) {

        Utils.Log("google api client: onConnected");
        m_connected = true;

        tryRequestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

        Utils.Log("google api client: onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Utils.Log("google api client: onConnectionFailed");
    }

    @Override
    public void onLocationChanged(android.location.Location location) {

        m_lastLocation = location;
        if (m_googleLocationCallback != null) {
            m_googleLocationCallback.onLocation(m_lastLocation);
        }
    }

    /**
     * Returns null until a location has arrived; when headings is not null, its first element
     * receives the bearing. The result holds the latitude and longitude with altitude 0 and is
     * named with the current-location string resource, or an empty string once the context is
     * gone.
     */
    public Manager.Location getUserLocation(float[]headings) {

        if (m_lastLocation == null) {
            return null;
        }

        double lat = m_lastLocation.getLatitude();
        double lng = m_lastLocation.getLongitude();

        if (headings != null) {
            headings[0] = m_lastLocation.getBearing();
        }

        return new Manager.Location(null, -1, new Coordinate3D(lat, lng, 0), null, activityContext.get() != null ? activityContext.get().getString(R.string.current_location) : "");
    }
}
