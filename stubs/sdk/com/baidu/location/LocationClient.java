// Stand-in for the Baidu location SDK: start() reports the device's newest last known position from
// Android's LocationManager, when it has one.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners run once, inside start(), and never when no position is known or permission is
     * lacking; the Baidu SDK answers asynchronously and reports failures through the location's
     * type.
     */
    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (newest == null) {
            return;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(newest.getLatitude());
        location.setLongitude(newest.getLongitude());
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(newest.getTime())));
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
