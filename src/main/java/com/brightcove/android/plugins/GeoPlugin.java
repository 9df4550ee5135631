/*
 * Answers "GetLocation" requests asynchronously: each request is queued, network and GPS updates
 * are started, and the next location fix is sent as the callback result to every queued request at
 * once. The LocationManager is fetched lazily on the first exec, and onStart and onStop resume or
 * pause updates only after that has happened. The latest fix is kept in a static field, so all
 * instances share it. Access to the queue from getLocation and from the update callback is
 * serialized by the instance lock.
 */
package com.brightcove.android.plugins;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;
import com.brightcove.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin for location.
 * 
 * Commands: 
 *   - "GetLocation"
 */
public class GeoPlugin extends Plugin
    implements LocationListener {
    public static final String GET_LOCATION = "GetLocation";
    private static final Logger sLogger = new Logger(GeoPlugin.class);

    /**
     * Static, so it holds the last fix seen by any instance and outlives this plugin.
     */
    public static Location mLastLocation = null;
    LocationManager mLocationManager;
    public List<Command> mPendingCommand = new ArrayList<Command>();
    
    @Override
    public CommandResult exec(Command pCommand) throws Exception {
        sLogger.d("exec(), command: " + pCommand.toString());
        
        // Checked outside the lock first and again inside init, so concurrent first calls create
        // only one manager.
        if(mLocationManager == null){
            init();
        }
        
        if (pCommand.getAction().equalsIgnoreCase(GET_LOCATION)) {
            return getLocation(pCommand);
        } else {
            throw new IllegalArgumentException("Command is not supported: "
                    + pCommand.getAction());
        }
    }

    private synchronized void init(){
        sLogger.d("init()");
        
    	if(mLocationManager == null){
    	    mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    	}
    }
    
    @Override
    public void onStop() {
        if (mLocationManager != null) {
            stopListener();
        }
    }

    @Override
    public void onStart() {
        if (mLocationManager != null) {
            startListener();
        }
    }
    
    private void startListener() {
        // Zero minimum time and distance ask for every update the providers emit. Because the same
        // listener is registered for both providers, the first fix from either one answers the
        // pending commands.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }
    
    private void stopListener() {
        mLocationManager.removeUpdates(this);
    }
    
    private synchronized CommandResult getLocation(Command pCommand){
        CommandResult result = null;
        
        // Fails immediately, without queuing, only when neither provider is enabled.
        if (!locationServiceEnabled()) {
        	result = new CommandResult(false)
                .setResult("Location services not enabled yet.");
        } else {
		    // Answered with the next location update, from the listener started here.
		    startListener();
        	// The method returns null here, and the answer is sent later through dispatchCallback
        	// when a location arrives.
        	mPendingCommand.add(pCommand);
        }
        
        return result;
    }

    private boolean locationServiceEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
            mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        sLogger.d("onLocationChanged(), location: %s", location);
        
        mLastLocation = location;

        // Updates keep arriving after the queue is flushed until onStop removes the listener; a
        // later update with an empty queue dispatches nothing.
        sendingLocationToCallback();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        sLogger.d("onStatusChanged(), provider: %s, status: %s, extras: %s", provider, status, extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        sLogger.d("onProviderEnabled(), provider: %s", provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        sLogger.d("onProviderDisabled(), provider: %s", provider);
    }
    
    public synchronized void sendingLocationToCallback(){
        CommandResult result = null;
        
        try {
            // On the onLocationChanged path, mLastLocation is set just before this runs.
            final JSONObject j = new JSONObject()
                .put("latitude", mLastLocation.getLatitude())
                .put("longitude", mLastLocation.getLongitude());
            
            result = new CommandResult().setResult(j);
        } catch (JSONException e) {
            result = new CommandResult(false)
                .setResult(e.getMessage());
        }
        
        // All queued commands receive the same result object. The queue is then emptied under the
        // same lock, so a command added by getLocation waits until flushing is done.
        for (Command c : mPendingCommand) {
            dispatchCallback(c, result);
        }
        
        mPendingCommand.clear();
    }
    
    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    public List<Command> getPendingCommands() {
        return mPendingCommand;
    }
}
