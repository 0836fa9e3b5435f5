// Stand-in for Google Places' Places (play-services-places), which is not served here.
// GEO_DATA_API is an Api that GoogleApiClient.Builder.addApi takes: its client is a plain Play
// services client, so connecting fails where Play services are missing (as here and under
// Robolectric) and the connection-failed listener is told, as for the served LocationServices.API.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<GeoDataClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GeoDataClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                 GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new GeoDataClient(context, looper, settings, callbacks, failed);
                }
            },
            new Api.ClientKey<GeoDataClient>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    static class GeoDataClient extends GmsClient<IInterface> {
        GeoDataClient(Context context, Looper looper, ClientSettings settings,
                      GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
            super(context, looper, 65, settings, callbacks, failed);
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.location.places.GeoDataApi";
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.location.places.internal.IGooglePlacesService";
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return () -> binder;
        }
    }
}
