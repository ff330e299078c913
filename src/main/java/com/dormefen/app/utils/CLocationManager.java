/*
 * Gets the device location from three sources at once and keeps the first fix that arrives: the
 * cached fix of the best enabled provider, live updates from the network and GPS providers, and
 * the cached fix of a Google Play services fused client. requestMyLocation starts all of them.
 * Each listener, and the client's onConnected, stores a fix through setMyLocation and calls
 * removeUpdate, which cancels the pending GPS start, unregisters both listeners and disconnects
 * the client. The state lives in one singleton whose LocationManager, context and GoogleApiClient
 * are static, and getMyLocation returns the last stored fix, or null before any.
 */
package com.dormefen.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CLocationManager {
    Timer timer;
    Handler handler;
    private static CLocationManager instance;
    /**
     * Replaced on every getInstance call, so permission checks and system services use the most
     * recently passed context.
     */
    private static Context mContext;
    static LocationManager lm;
    String mProvider = null;
    /**
     * Snapshots taken in requestMyLocation and read later by the delayed GPS runnable and
     * GetLastLocation, so they reflect provider state at request time.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    Location currentLocation = null;
    double lat, lon;

    private CLocationManager() {
        lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The context is assigned before construction because the constructor reads it; only the first
     * call builds the instance, and later calls just swap the context.
     */
    public static CLocationManager getInstance(Context context) {
        mContext = context;

        if(instance == null) {
            instance = new CLocationManager();
        }
        return instance;
    }

    /**
     * False when neither provider is enabled in device settings or the manager could not be
     * obtained.
     */
    public boolean isLocationOnOffState() {
        if(lm != null && (lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) || lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))) {
            return true;
        }
        return false;
    }

    /**
     * A null argument would throw on getLatitude, so callers either check for null or pass the
     * location a callback received.
     */
    private void setMyLocation(Location location) {
        currentLocation = location;
        lat = currentLocation.getLatitude();
        lon = currentLocation.getLongitude();
    }

    public Location getMyLocation() {
        return currentLocation;
    }

    /**
     * Does nothing when neither location permission is granted or both providers are off;
     * otherwise stores any cached fix at once, then starts fresh requests whose first fix replaces
     * it.
     */
    public void requestMyLocation() {
        CLOG.debug( "requestMyLocation()" );

        if( !checkLocatePermission() ) {
            CLOG.debug( "requestMyLocation()  permission need!!" );
            return;
        }

        // 기기 설정에서 위치정보가 켜져있는지 확인
        if(!isLocationOnOffState()) {
            return;
        }

        Location location = getCurrentLocation();
        CLOG.debug( "requestMyLocation()  location=" + location );
        if(location != null) {
            setMyLocation(location);
        }

        if(lm == null)
            lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        CLOG.debug( "++gps_enabled=" + gps_enabled + " / network_enabled=" + network_enabled );

        // Clearing earlier requests first keeps a previous call's listeners and client from
        // staying registered alongside the new ones.
        if(gps_enabled || network_enabled) {
            //꺼주자
            removeUpdate();

            if(network_enabled) {
                // Zero minimum time and distance ask for every update; the first one delivered
                // ends all requests through the listener.
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
            }

            // GPS updates are requested after a short delay, unless removeUpdate runs first
            handler = new Handler();
            // The no-argument Handler posts to the calling thread's Looper, so this method needs a
            // thread that has one, such as the main thread. Permission is checked again because it
            // can be revoked during the 3000 ms wait.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( !checkLocatePermission() ) {
                        return;
                    }

                    if(gps_enabled) {
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
                    }
                }
            }, 3000);

            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Each cleanup step has its own try, so one failing step does not skip the rest; nothing is
     * cleaned up when neither permission is granted.
     */
    public void removeUpdate(){
        CLOG.debug( "removeUpdate()" );

        if( !checkLocatePermission() ) {
            return;
        }

        try {
            if(handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        try {
            if(lm != null)
                lm.removeUpdates(locationListenerGps);
        } catch (Exception e) {
        }
        try {
            if(lm != null)
                lm.removeUpdates(locationListenerNetwork);
        } catch (Exception e) {
        }
        try {
            disconnectGoogleApiClient();
        } catch (Exception e) {
        }
    }

    /**
     * The first GPS fix stops every source before it is stored.
     */
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            if( !checkLocatePermission() ) {
                return;
            }

            removeUpdate();
            double reportLat = location.getLatitude();
            double reportLng = location.getLongitude();
            CLOG.debug(">>locationListenerGps() reportLat="+reportLat+" / reportLng="+reportLng);
            setMyLocation(location);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Handles network fixes the same way; a network fix arriving within the 3000 ms delay means
     * GPS updates are never requested.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            if( !checkLocatePermission() ) {
                return;
            }

            removeUpdate();
            double reportLat = location.getLatitude();
            double reportLng = location.getLongitude();
            CLOG.debug(">>locationListenerNetwork() reportLat="+reportLat+" / reportLng="+reportLng);
            setMyLocation(location);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Stops both listeners and falls back to each provider's cached fix, keeping the newer one.
     * Example: GPS time 5000 and network time 4000 stores the GPS fix; equal times store the
     * network fix because the comparison is strict. With no cached fix, the stored location is
     * left unchanged.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            CLOG.debug( "GetLastLocation() run()" );

            if( !checkLocatePermission() ) {
                return;
            }

            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null, gps_loc = null;
            if(gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values use the latest one
            if(gps_loc!=null && net_loc!=null){
                if(gps_loc.getTime() > net_loc.getTime()){
                    double lat=gps_loc.getLatitude();
                    double lon=gps_loc.getLongitude();
                    setMyLocation(gps_loc);
                }else{
                    double lat=net_loc.getLatitude();
                    double lon=net_loc.getLongitude();
                    setMyLocation(net_loc);
                }
            } else if(gps_loc!=null){
                double lat=gps_loc.getLatitude();
                double lon=gps_loc.getLongitude();
                setMyLocation(gps_loc);
            } else if(net_loc!=null){
                double lat=net_loc.getLatitude();
                double lon=net_loc.getLongitude();
                setMyLocation(net_loc);
            }

            CLOG.debug( "GetLastLocation() run() gps_loc=" + gps_loc );
            CLOG.debug( "GetLastLocation() run() net_loc=" + net_loc );
        }
    }

    /**
     * Static, so one client is shared by every use of the class.
     */
    protected static GoogleApiClient mGoogleApiClient;

    /**
     * The previous client is disconnected before the field is replaced. A build failure leaves the
     * previous client in the field, and requestMyLocation then connects that one.
     */
    protected synchronized void buildGoogleApiClient() {
        CLOG.debug( "buildGoogleApiClient()" );

        try {
            disconnectGoogleApiClient();

            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception e) {
        }
    }

    /**
     * Only a connected client is disconnected; one that is still connecting is left alone.
     */
    private void disconnectGoogleApiClient(){
        CLOG.debug( "disconnectGoogleApiClient()" );
        try {
            if(mGoogleApiClient != null) {
                if(mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            }
        } catch (Exception e) {
        }
    }

    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            if( !checkLocatePermission() ) {
                return;
            }

            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            CLOG.debug( "connectionCallbacks onConnected() mLastLocation=" + mLastLocation );
            if(mLastLocation != null) {
                setMyLocation(mLastLocation);
                removeUpdate();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    /**
     * Failures are ignored, leaving the platform listeners as the only live source.
     */
    GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    };

    /**
     * A Criteria with no requirements and enabledOnly true asks for the best enabled provider. The
     * result is a cached fix that can be null or stale, since no new fix is requested here.
     */
    protected Location getCurrentLocation() {
        Criteria criteria = new Criteria();
        mProvider = lm.getBestProvider(criteria, true);

        if(mProvider == null || !lm.isProviderEnabled(mProvider)) {
            List<String> providers = lm.getAllProviders();
            for (String provider : providers) {
                if (lm.isProviderEnabled(provider)) {
                    mProvider = provider;
                    break;
                }else {
                    return null;
                }
            }
        }

        if( !checkLocatePermission() ) {
            return null;
        }
        return lm.getLastKnownLocation(mProvider);
    }

    /**
     * Returns false only when both fine and coarse location are denied.
     */
    private boolean checkLocatePermission() {
        if ((ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
            (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return false;
        }
        return true;
    }
}
