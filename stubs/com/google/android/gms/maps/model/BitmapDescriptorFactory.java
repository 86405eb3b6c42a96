// Stand-in for Google Maps' BitmapDescriptorFactory: decodes icon resources with the context the map fragment hands it.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {

    private static Context context;

    private BitmapDescriptorFactory() {
    }

    /** Called by the map fragment when it attaches. */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        if (context == null) {
            return new BitmapDescriptor(null, resourceId);
        }
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resourceId), resourceId);
    }
}
