/*
 * Waits up to a minute for a location and reports it once through a LocationResult callback. init
 * registers network and GPS listeners whose callbacks are empty, so fixes reach this class only
 * through getLocation's last-known read. It also adds a GPS status listener that counts visible
 * satellites and schedules checkLocation every 500 ms on the handler. Each tick reads a fix. Once
 * a fix exists and needToStop agrees, or after 120 ticks, it removes all three listeners and calls
 * gotLocation. counts, sat_count and bestLocation are shared by the tick, the status listener and
 * init.
 */
package cn.com.landeto.paituo.util;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Iterator;

public class MyLocation{ 
	/**
	 * With GPS on, at least this many satellites lets a tick that has a fix stop from the fifth
	 * tick on.
	 */
	private static final int min_gps_sat_count = 5;
	private Location bestLocation = null;
	/**
	 * The Handler binds to the Looper of the constructing thread, so checkLocation and gotLocation run
	 * there. Constructing on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();
	private LocationManager myLocationManager;
	private boolean gps_enabled = false;
	/**
	 * counts is the number of ticks since init and sat_count the last satellite total from the
	 * status listener; both feed needToStop.
	 */
	private int counts = 0;
	private int sat_count = 0;
	public Context context;
	LocationResult locationResult;
	private static final int iteration_timeout_step = 500;    // msec
	
	/**
	 * Each tick reads the last known fix. The 120-tick cap is 120 × 500 ms = 60 s, with or without
	 * a location.
	 */
	private Runnable checkLocation = new Runnable(){
	    public void run(){
	        boolean stopnow = false;
	        counts++;
	        //每500毫秒检查一次，检测60秒后强制停用
	        if (counts>120) {
	        	stopnow = true;
	        }
	        
	        Location loc = null;
	        loc = getLocation(context);
	        // bestLocation is overwritten on every tick, even with null, so gotLocation receives
	        // the location read on the final tick.
	        bestLocation = loc;
	        
	        if(loc!=null || stopnow){
	        	if (stopnow || needToStop()) {
	        		//强制停用
	        		myLocationManager.removeUpdates(gpsLocationListener);
	    	        myLocationManager.removeUpdates(networkLocationListener);
	    	        myLocationManager.removeGpsStatusListener(gpsStatusListener);
	    	        // Resetting sat_count lets a later init start without a stale satellite total;
	    	        // init resets counts itself.
	    	        sat_count = 0;
	    	        locationResult.gotLocation(bestLocation);
	    	    } else {
	    	    	//每500毫秒一次
	    	        handler.postDelayed(checkLocation, iteration_timeout_step);
	    	    }
	        }else{
	        	//每500毫秒一次
	        	handler.postDelayed(checkLocation, iteration_timeout_step);
	        }
	    }
	};
	
	/**
	 * GPS off: true on the first tick with a fix. GPS on: false through tick 4, then true with 5
	 * or more satellites. With fewer, it is true only from tick 40 (20 s) with at least 3. So tick
	 * 40 with 4 satellites stops, while a tick with 2 keeps polling until the 120-tick cap.
	 */
	private Boolean needToStop() {
	    if (gps_enabled) {
	        if (counts <= 4) {//gps开启时，前几次检查不停止
	            return false;//不停下
	        }
	        if (sat_count < min_gps_sat_count) {// gps开启，但信号不好
	            return (counts >= 40 && sat_count >= 3)
	                    ? true
	                    : false;
	        }
	    }
	    return true;
	}
	
	/**
	 * isProviderEnabled is read only here, so enabling GPS later does not change needToStop. The
	 * update requests need location permission, without which LocationManager throws
	 * SecurityException.
	 */
	public void init(Context context, LocationResult result) {
		this.context = context;
		locationResult = result;
        myLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        
        // 判断gps是否开启
        gps_enabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        bestLocation = null;
        counts = 0;
        
        // 最小时间间隔和最小距离都为0
        myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER
			        , 0
			        , 0
			        , networkLocationListener);
        myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER
			        , 0
			        , 0
			        , gpsLocationListener);
        myLocationManager.addGpsStatusListener(gpsStatusListener);
        
        handler.postDelayed(checkLocation, iteration_timeout_step);
    }

    // 统计可见卫星数量
    public final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
	        try {
				// Only satellite status events recount; every satellite the status reports is
				// counted, whether or not it is used in a fix.
				if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
	                GpsStatus status = myLocationManager.getGpsStatus(null);
	                Iterable<GpsSatellite> satellites = status.getSatellites();
	                sat_count = 0;
	                Iterator<GpsSatellite> satI = satellites.iterator();
	                while (satI.hasNext()) {
	                    GpsSatellite gpsSat = satI.next();
	                    sat_count++;
	                }
	
	            }
			} catch (Exception e) {
				// 出错时把卫星数设为足够大，使定位尽快结束
				e.printStackTrace();
				// Six is at least min_gps_sat_count, so after tick 4 any tick with a fix stops.
				sat_count = min_gps_sat_count + 1;
			}
	    }
    };
    
    /**
     * GPS定位监听器
     */
    public final LocationListener gpsLocationListener = new LocationListener() {
	    // 当provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
    	@Override
        public void onStatusChanged(String provider, int status,
                Bundle extras) {
        }
        // provider被用户关闭时触发此函数，如GPS
    	@Override
        public void onProviderDisabled(String provider) {
        }
        // provider被用户开启时触发此函数，如GPS
    	@Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onLocationChanged(Location location) {
        }
    };
    // 网络定位监听器
    public final LocationListener networkLocationListener = new LocationListener() {
    	@Override
        public void onLocationChanged(Location location) {
        }
    	@Override
        public void onProviderDisabled(String provider) {
        }
    	@Override
        public void onProviderEnabled(String provider) {
        }
    	@Override
        public void onStatusChanged(String provider, int status,
                Bundle extras) {
        }
    };
    /**
     * gotLocation is called once, after all updates are removed, with the location, or with null
     * when none came within 60 s.
     */
    public abstract static class LocationResult{
        public abstract void gotLocation(Location location);
    }
	/**
	 * Static and independent of the listeners: picks the best enabled provider for fine accuracy
	 * and returns its cached last fix. If no provider is enabled, getBestProvider returns null and
	 * getLastKnownLocation throws. That exception, like a missing permission, lands in the catch
	 * and yields null.
	 */
	public static Location getLocation(Context context) {
		LocationManager lm = null;
		Location lastKnownLocation = null;
		String strLocationProvider = null;
		try {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// 创建一个Criteria对象
			Criteria criteria = new Criteria();
			// 设置高精确度
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// 设置是否需要返回海拔信息
			criteria.setAltitudeRequired(false);
			// 设置是否需要返回方位信息
			criteria.setBearingRequired(false);
			// 设置是否允许付费服务
			criteria.setCostAllowed(true);

			// 根据设置的Criteria对象，获取最符合此标准的provider对象
			strLocationProvider = lm.getBestProvider(criteria, true);
			// 根据当前的位置提供者，获取最后一次定位的数据
			lastKnownLocation = lm.getLastKnownLocation(strLocationProvider);
			if(lastKnownLocation == null) {
				lastKnownLocation = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			lastKnownLocation = null;
		}
		return lastKnownLocation;
	}
}
