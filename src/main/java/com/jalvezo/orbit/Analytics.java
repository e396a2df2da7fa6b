/*
 * Sends events to Google Analytics trackers. The constructor, given the activity, puts an app
 * tracker and a global tracker into the shared static map and sets the initialized flag. After
 * that, the static reportStat builds one event from a category, action and label. A numeric
 * selector then routes it to one or both trackers.
 */
package com.jalvezo.orbit;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Analytics {
	private static GoogleAnalytics analytics;
	
	public static int GENERAL_TRACKER = 0; 
	
	public static enum TrackerName {
		 APP_TRACKER
		,GLOBAL_TRACKER
		,ECOMMERCE_TRACKER
	}
	
	public static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	
    private static WeakReference<OrbitActivity> sActivity;
    static boolean initialized = false; 
	
	Analytics(OrbitActivity activity) {
		sActivity = new WeakReference<OrbitActivity>(activity);
		analytics=GoogleAnalytics.getInstance(sActivity.get());		
        trackers.put(TrackerName.APP_TRACKER, analytics.newTracker(R.xml.app_tracker));
        trackers.put(TrackerName.GLOBAL_TRACKER, analytics.newTracker(R.xml.global_tracker));
        initialized=true;
	}
	
	/**
	 * Does nothing until an Analytics instance has been constructed. track 1 sends to the app
	 * tracker, 2 to the global tracker and 3 to both. Any other value builds the event and passes
	 * it to the logger, but sends it nowhere.
	 */
	public static void reportStat(int track, String category, String action, String label){
		if(initialized){    
            Map<String, String> event = new HitBuilders.EventBuilder().setCategory(category)
                    .setAction(action)
                    .setLabel(label).build();
       	 if(track==1 || track==3)
       	 {
            trackers.get(TrackerName.APP_TRACKER).send(event);
       	 }
       	 if(track==2 || track==3)
       	 {
       		trackers.get(TrackerName.GLOBAL_TRACKER).send(event);
       	 }
       	Logger.LogOut("Analytics","reportStat "+track+" "+category+" "+action+"  "+label);
		}
	}
	
}
