/*
 * Keeps the device's latest location so the game can poll for it. startUpdatingLocation creates
 * one LocationService on first use; it reads a last known fix, then requests updates on the UI
 * thread. Each new fix replaces the stored location and raises a pending flag. Latitude and
 * longitude read that stored fix, returning 0.0 before one exists. isPendingUpdate reads the flag
 * and setPendingUpdate clears it. stopUpdatingLocation unregisters the listener and drops the
 * service. init must receive an Activity, because sContext is cast to one.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationHelper
{
	private static final String TAG = LocationHelper.class.getName();
	
	static Context sContext = null;

	/**
	 * Null until started and set back to null by stop, so the next start builds a new service with
	 * a fresh provider lookup.
	 */
	private static LocationService mService = null;
	
	static class LocationService implements LocationListener {
		static final String TAG = LocationService.class.getName();
		
		String mProvider = null;
		/**
		 * Set true by the constructor and by every onLocationChanged; only setPendingUpdate clears
		 * it.
		 */
		private boolean mPendingUpdate = false;  
		private Location mLocation = null; 

		/**
		 * The flag ends up true even with no manager or no provider, so the first poll can report
		 * pending while the coordinates are still 0.0.
		 */
		LocationService(){
			LocationManager locationManager = (LocationManager)sContext.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();		

			criteria.setAccuracy(Criteria.ACCURACY_FINE);  
			criteria.setAltitudeRequired(false);  
			criteria.setBearingRequired(false);  
			criteria.setCostAllowed(true); 
			
			if(locationManager == null) {
				Log.d(TAG, "Error, no available location manager.");
				mPendingUpdate = true;
				return;
			}
			
			if ( ! locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
				locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
			// With enabledOnly true, only enabled providers are considered; the result is null
			// when none is enabled.
			mProvider = locationManager.getBestProvider(criteria, true);

			if (mProvider != null) {
				mLocation = locationManager.getLastKnownLocation(mProvider);
			}
			else
				Log.d(TAG, "Error, no available location provider.");		

			mPendingUpdate = true;
		}
		
		@Override
		public void onLocationChanged(Location location) {
			this.mLocation = location;
			mPendingUpdate = true;
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		/**
		 * Posted through runOnUiThread like requestUpdate, so when both are called from the same
		 * non-UI thread, removal runs after the registration.
		 */
		public void removeRequestUpdate(){
			((Activity)LocationHelper.sContext).runOnUiThread(new Runnable() {
				public void run() {		
			    	LocationManager locationManager = (LocationManager)LocationHelper.sContext.getSystemService(Context.LOCATION_SERVICE);
					if(locationManager != null) {
						locationManager.removeUpdates(LocationService.this);
					}
				}
			});			
		}
		
		public void requestUpdate() {
			Log.d(TAG, "android enter requestUpdate success.");
			((Activity)LocationHelper.sContext).runOnUiThread(new Runnable() {
				public void run() {	
					LocationManager locationManager = (LocationManager)LocationHelper.sContext.getSystemService(Context.LOCATION_SERVICE);
					Criteria criteria = new Criteria();	
					// Updates come at most every 1000 ms and only after the device has moved at
					// least 1 metre.
					int minTime = 1000;
					float minDistance = 1;
					
					criteria.setAccuracy(Criteria.ACCURACY_FINE);  
					criteria.setAltitudeRequired(false);  
					criteria.setBearingRequired(false);  
					criteria.setCostAllowed(true); 
					
					if(locationManager == null) {
						Log.d(TAG, "Error, no available location manager.");
						mPendingUpdate = true;
						return;
					}			
	
					mProvider = locationManager.getBestProvider(criteria, true);
					
					if (mProvider != null) {
						locationManager.requestLocationUpdates(mProvider, minTime, minDistance, LocationService.this);
						mLocation = locationManager.getLastKnownLocation(mProvider);
						
					} else if ( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ){
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, LocationService.this);
						mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}	
				}
			});				
		}	
	}
	
	public static void init(Context context) {
		sContext = context;
	}

	/**
	 * Returns 0.0 when no fix is held, which looks the same as a real latitude of 0.
	 */
	public static double getLatitude() {
		if (mService != null && mService.mLocation != null)
			return mService.mLocation.getLatitude();
		return 0.0;
	}

	public static double getLongitude() {
		if (mService != null && mService.mLocation != null)
			return mService.mLocation.getLongitude();
		return 0.0;
	}

	public static void startUpdatingLocation() {
		if(mService == null) {
			try {
				mService = new LocationService();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(mService != null) {
			mService.requestUpdate();
		}
	}

	public static void stopUpdatingLocation() {
		if (mService != null){
			mService.removeRequestUpdate();
		}

		// The field is cleared at once; the posted removal keeps its own reference to the old
		// service.
		mService = null;
	}

	public static boolean isPendingUpdate() {
		Log.d(TAG, "get into the is pendingupdate");
		if (mService != null) {
			Log.d(TAG, "mService is not null");
			return mService.mPendingUpdate;
		}
		else {
			Log.d(TAG, "mService is null");
		}
		return false;
	}
	public static void setPendingUpdate(boolean update) {
		if(mService != null)
			mService.mPendingUpdate = false;
	}	
	
	/**
	 * Builds two Location objects whose provider names are only labels. distanceTo gives the
	 * distance in metres as a float, widened to double here.
	 */
	public static double calcGPSDistance(double prevLatitude, double prevLongitude, double currLatitude, double currLongitude) {
		Location prevLocation = new Location("point A");  
		prevLocation.setLatitude(prevLatitude);  
		prevLocation.setLongitude(prevLongitude);  

		Location currentLocation = new Location("point B");  
		currentLocation.setLatitude(currLatitude);  
		currentLocation.setLongitude(currLongitude);  

		return prevLocation.distanceTo(currentLocation);
	}
}
