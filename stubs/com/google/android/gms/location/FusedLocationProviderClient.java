// Stand-in for Play services' FusedLocationProviderClient: passes update requests on to the platform LocationManager's GPS provider,
// and hands on the provider's last known fix at once, as a phone's GPS keeps reporting its fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f,
                location -> callback.onLocationResult(new LocationResult(location)), looper);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            new Handler(looper).post(() -> callback.onLocationResult(new LocationResult(last)));
        }
        return Tasks.forResult(null);
    }
}
