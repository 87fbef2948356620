// Stand-in for the Baidu location SDK (com.baidu.location), not served by any registry: called members only, over
// android.location. Coordinates are the device's WGS-84 values passed through unconverted (not BD-09); no fix gives 0/0.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final long TIMEOUT_MS = 20000;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private int request;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            restart();
        }
    }

    public void stop() {
        started = false;
    }

    public void restart() {
        started = true;
        final int id = ++request;
        // After 20 seconds the timeout delivers the same empty fix as a failure; this stub has no
        // location type code to tell it from a real position, unlike the Baidu SDK.
        main.postDelayed(() -> deliver(new BDLocation(), id), TIMEOUT_MS);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                resolve(best, id);
                return;
            }
            String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : option.openGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider != null) {
                lm.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        resolve(location, id);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
                return;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: deliver the empty fix
        }
        resolve(null, id);
    }

    public boolean isStarted() {
        return started;
    }

    private void resolve(final Location location, final int id) {
        new Thread(() -> {
            BDLocation result = new BDLocation();
            if (location != null) {
                result.latitude = location.getLatitude();
                result.longitude = location.getLongitude();
                // Address fields come from the platform Geocoder in this stub, not from Baidu's
                // reverse geocoding, and stay empty when it is absent, fails or finds nothing.
                if (option.needAddress && Geocoder.isPresent()) {
                    try {
                        List<Address> list = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
                        if (list != null && !list.isEmpty()) {
                            Address a = list.get(0);
                            result.city = a.getLocality() == null ? "" : a.getLocality();
                            result.district = a.getSubLocality() == null ? "" : a.getSubLocality();
                            result.street = a.getThoroughfare() == null ? "" : a.getThoroughfare();
                        }
                    } catch (Exception e) {
                        // no address: the city stays empty
                    }
                }
            }
            main.post(() -> deliver(result, id));
        }).start();
    }

    private void deliver(BDLocation location, int id) {
        if (started && id == request) {
            request++;
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    }
}
