/*
 * Main game activity that runs a native engine, loaded from the core library, inside a GL surface
 * view. It forwards platform events to the engine through native methods. onCreate measures the
 * screen, initializes the engine, then sets up logging, analytics and the Appodeal ad SDK.
 * Accelerometer readings, orientation flips, back presses, resumes and keyboard results go to the
 * engine as they arrive. Touch-pointer and sensor values live in public static fields. The text
 * keyboard is a separate activity whose result comes back through static fields and is delivered
 * at the next onResume.
 */
package com.jalvezo.orbit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NonSkippableVideoCallbacks;

public class OrbitActivity extends Activity implements SensorEventListener, KeyEvent.Callback {

	private GLSurfaceView mGLView;
    private SensorManager sensorManager;
	/**
	 * Keyboard handshake: openKeyboard sets keyboardOpen and the start text. onKeyboardClose
	 * clears keyboardOpen, sets keyboardClose and stores the result. onResume consumes
	 * keyboardClose once.
	 */
	public static boolean keyboardOpen = false;
	public static boolean keyboardClose = false;
	public static String keyboardText = "";
	/**
	 * Length of the three pointer arrays below and the pointer count given to coreInit, so valid
	 * indices are 0 to 4.
	 */
	public static final int MAX_POINTERS = 5; 
	public static final String SAVE_NAME = "__SAVE_ORBIT__";
	public static boolean[] pointersActive = new boolean[MAX_POINTERS];
	public static float[] pointersX = new float[MAX_POINTERS];
	public static float[] pointersY = new float[MAX_POINTERS];	
	public static float accX = 0.f;
	public static float accY = 0.f;
	public static float accZ = 0.f;
	public static float width = 0.f;
	public static float height = 0.f;
	/**
	 * Starts at 1. It is set to -1 at rotation 270 and to 1 at rotation 90; other rotations leave
	 * it unchanged.
	 */
	public static float screenFlip = 1.f;  

	static {
		// Loads the native library before any native method of this class can run, including
		// isFinalBuild, which Logger uses.
		System.loadLibrary("core");
	}

    public native void coreInit(float w, float h, int pointers);
    public native void coreDeInit();
    public native void coreOnResume();
    public native void coreOnKeyboardEnd(String text);
    public native void coreUpdateAcc(float x, float y, float z);
    public native void coreOnScreenFlip(float flip);
    public native void coreOnBackPressed();
    public static native void coreOnSignInSucceeded(long callbackId);
    public static native void coreOnSignInFailed(long callbackId);
    public static native void coreOnPurchase(int requestCode,String data);
    public static native void coreOnStateLoaded(int status, byte[] data,  int requestCode,long callbackId);
    public static native void coreOnStateConflict(int stateKey, String resolvedVersion, byte[] local, byte[] server,long callbackId);
    public static native void coreOnStateError(int stateKey, String error_code,long callbackId);
    public static native void coreOnStateDeleted(int stateKey,long callbackId);
    public static native void coreOnRoomCreated(String msg,long q);
    public static native void coreOnRoomConnecting(String msg,long q);
    public static native void coreOnRoomAutoMatching(String msg,long q);
    public static native void coreOnPeerInvitedToRoom(long q);
    public static native void coreOnPeerJoined(long q);
    public static native void coreOnPeerLeft(long q);
    public static native void coreOnPeersConnected(long q);
    public static native void coreOnPeersDisconnected(long q);
    public static native void coreOnPeerDeclined(long q);
    public static native void coreOnRoomConnected(String msg,long q);
    public static native void coreOnJoinedRoom(String msg,long q);
    public static native void coreOnLeftRoom(String msg,long q);
    public static native void coreOnDisconnectedFromRoom(String msg,long q);
    public static native void coreOnInvitationReceived(String msg,long q);
    public static native void coreOnDataReceived(byte[] msg,String s,long q);
    public static native void coreOnConnectedToRoom(String msg,long q);
    public static native void coreOnLeaderboardScoresLoaded(String achive, String label, Object messages,long callbackId);
    public static native void coreOnAchievementsLoaded(Object messages,long callbackId);
    public static native void coreOnScoreSubmitted(long q);
    public static native void coreOnAchievementUpdated(String achive,long q);
    public static native void coreOnPlayerScore(String leaderboardNameId, String playerId, long score,int numberOfVotes,long q);
    public static native void coreOnPlayerImage(String playerId, String imageBytes,long q);
    public static native void coreOnGameStarted(long q);
    public static native void coreOnAdsReward(int amount, String type);
    public static native void coreAddOnInterstitialLoaded();
    public static native void coreAddOnInterstitialFailedToLoad();
    public static native void coreAddOnInterstitialShown();
    public static native void coreAddOnInterstitialClicked();
    public static native void coreAddOnInterstitialClosed();
    public static native void coreAddOnNonSkippableVideoLoaded();
    public static native void coreAddOnNonSkippableVideoFailedToLoad();
    public static native void coreAddOnNonSkippableVideoShown();
    public static native void coreAddOnNonSkippableVideoFinished();
    public static native void coreAddOnNonSkippableVideoClicked();
    public static native void coreAddOnNonSkippableVideoClosed(int finished);
    public PngManager pngManager;
    
    private Analytics analytics;
    
    /**
     * Initializes Appodeal for interstitial, skippable video, non-skippable video and banner ads.
     * It then registers callbacks that pass each interstitial and non-skippable video event
     * straight to the matching native method.
     */
    public void LoadAppodeal(){ 	
        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.confirm(Appodeal.SKIPPABLE_VIDEO);
        Appodeal.initialize(this,appKey,Appodeal.INTERSTITIAL | Appodeal.SKIPPABLE_VIDEO | Appodeal.NON_SKIPPABLE_VIDEO | Appodeal.BANNER);
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {

            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                coreAddOnInterstitialLoaded();
            }

            @Override
            public void onInterstitialFailedToLoad() {
                coreAddOnInterstitialFailedToLoad();
            }

            @Override
            public void onInterstitialShown() {
                coreAddOnInterstitialShown();
            }

            @Override
            public void onInterstitialClicked() {
                coreAddOnInterstitialClicked();
            }

            @Override
            public void onInterstitialClosed() {
                coreAddOnInterstitialClosed();
            }
        });

        Appodeal.setNonSkippableVideoCallbacks(new NonSkippableVideoCallbacks() {
            @Override
            public void onNonSkippableVideoLoaded() {
                coreAddOnNonSkippableVideoLoaded();
            }

            @Override
            public void onNonSkippableVideoFailedToLoad() {
                coreAddOnNonSkippableVideoFailedToLoad();
            }

            @Override
            public void onNonSkippableVideoShown() {
                coreAddOnNonSkippableVideoShown();

            }

            @Override
            public void onNonSkippableVideoFinished() {
                coreAddOnNonSkippableVideoFinished();
            }

            @Override
            public void onNonSkippableVideoClosed(boolean finished) {
                // The native side takes an int, so the boolean becomes 1 or 0.
                coreAddOnNonSkippableVideoClosed(finished ? 1 : 0);
            }
        });
    }
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// Static fields outlive the activity within the process, so the pointer state is cleared
    	// on each creation.
    	for(int i=0;i<MAX_POINTERS;i++){
        	pointersActive[i] = false;
        	pointersX[i] = 0.f;
        	pointersY[i] = 0.f;
        }
    	sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    	// onPause unregisters this listener and onResume registers it again, so no readings arrive
    	// while paused.
    	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    	pngManager = new PngManager(this,getAssets());
    	Display display = getWindowManager().getDefaultDisplay(); 
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// setPreserveEGLContextOnPause exists only from API 11; on older releases the view is
    	// created without it.
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
        	mGLView = new aSurfaceView(this);
        	setContentView(mGLView);
    	}
    	else{
    		mGLView = new aSurfaceView(this);
        	setContentView(mGLView);
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    	         mGLView.setPreserveEGLContextOnPause(true);
    	    }
    	}
    	// Display.getSize exists from API 13; older releases fall back to the deprecated width and
    	// height getters. The resulting pixel size is what coreInit receives.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	    	Point size = new Point();
	    	display.getSize(size);
	    	width = size.x;
	    	height = size.y;
    	}
    	else {
    	             width = display.getWidth();  // deprecated
    	             height = display.getHeight();  // deprecated
    	}
    	// The orientation check runs after coreInit, so the engine is initialized when it gets the
    	// flip. A flip is sent only at rotation 90 or 270, and only when it differs from the
    	// stored value.
    	coreInit(width, height, MAX_POINTERS);
    	if(display.getRotation() == Surface.ROTATION_270 && screenFlip!=-1.f){
			screenFlip = -1.f;
			this.coreOnScreenFlip(screenFlip);
		}else if(display.getRotation() == Surface.ROTATION_90 && screenFlip!=1.f){
			screenFlip = 1.f;
			this.coreOnScreenFlip(screenFlip);
		}

        // Logger is constructed here, after the native library is loaded, since it calls the
        // native isFinalBuild.
        new Logger();
        analytics=new Analytics(this);
        
        LoadAppodeal();

        // Non-final builds put Appodeal in test mode.
        if(!isFinalBuild()) {
            Appodeal.setTesting(true);
        }

    	super.onCreate(savedInstanceState);
    }
	/**
	 * Stores the start text for KeyboardActivity to prefill, then launches it. The result comes
	 * back through onKeyboardClose and reaches native code in onResume when this activity returns
	 * to the front.
	 */
	public void openKeyboard(String text){
		keyboardText = text;
		Intent intent = new Intent(this, KeyboardActivity.class);
		startActivity(intent);
		keyboardOpen = true;
	}
	/**
	 * Static, so KeyboardActivity calls it with no reference to this activity. It only records
	 * state; nothing reaches native code until onResume.
	 */
	public static void onKeyboardClose(String text){
		keyboardOpen = false;
		keyboardClose = true;
		keyboardText = text;
	}
    public SharedPreferences _getSharedPreferences(String name, int mode){
    	return getSharedPreferences(name,mode);
    }
	@Override
	protected void onPause (){
		super.onPause();
		sensorManager.unregisterListener(this);
		mGLView.onPause();
		pngManager.onPauseP();
        hideSystemUi();
	}
	@Override
	protected void onStart()
	{
		super.onStart();

	}
	@Override
	protected void onStop() {
	   super.onStop();
	   pngManager.onStopP();
	}
	@Override
    protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		mGLView.onResume();
		coreOnResume();
		// A pending keyboard result is delivered once, after coreOnResume, and then cleared so a
		// later resume does not send it again.
		if(keyboardClose==true){
			keyboardClose = false;
			coreOnKeyboardEnd(keyboardText);
		}
		pngManager.onResume();
        hideSystemUi();
        Appodeal.onResume(this, Appodeal.BANNER);
	}
	
	@Override
	protected void onDestroy(){
    	super.onDestroy(); 
    	// Google Play cleanup is skipped when native code reports Google Play disabled; the engine
    	// is torn down last.
    	if(!isDisableGooglePlay())GooglePlay.onDestroy();
    	coreDeInit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}



	@Override
	protected void onActivityResult(int requestCode, int responseCode,
	                                Intent intent) {
		// Every activity result goes to GooglePlay unless it is disabled, in which case the result
		// is dropped here.
		if(!isDisableGooglePlay())GooglePlay.onActivityResult(this, requestCode, responseCode, intent);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		 // Orientation is polled on each accelerometer reading. For example, turning the device to
		 // rotation 270 sends -1 once; later readings send nothing until it reaches rotation 90,
		 // which sends 1.
		 if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			 Display display = getWindowManager().getDefaultDisplay();
			if(display.getRotation() == Surface.ROTATION_270 && screenFlip!=-1.f){
				screenFlip = -1.f;
				this.coreOnScreenFlip(screenFlip);
			}else if(display.getRotation() == Surface.ROTATION_90 && screenFlip!=1.f){
				screenFlip = 1.f;
				this.coreOnScreenFlip(screenFlip);
			}
			 // Dividing by standard gravity gives values in g, so a device lying flat reads about
			 // 0, 0, 1.
			 accX = event.values[0]/9.80665f;
			 accY = event.values[1]/9.80665f;
			 accZ = event.values[2]/9.80665f;
			 this.coreUpdateAcc(accX, accY, accZ);
		 }
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed on key down, and only the first press, not auto-repeats, notifies
	    // native code. Key up is consumed too, so the default back handling that finishes the
	    // activity does not run.
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	if(event.getRepeatCount()==0)this.coreOnBackPressed();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	        return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onBackPressed(){
		
		// When called, it notifies native code and then lets the default back handling finish the
		// activity.
		this.coreOnBackPressed();
		super.onBackPressed();
	}

	public static native boolean isFinalBuild();
	public static native boolean isDisableGooglePlay();
	public void OnNativeGameReady()	{
		// When Google Play is enabled it is created with this activity and initialized, and then
		// an interstitial show is requested in either case.
		if(!isDisableGooglePlay())
		{
			GooglePlay.onCreate(this, 3);
	    	GooglePlay.init(1);
		}
		ShowInterstitial();
	}

	public void GooglePlayStart() {
		if(!isDisableGooglePlay())GooglePlay.onStart();
	}

    /**
     * Instance wrapper over the static Analytics.reportStat: tracker 1, 2 or 3 selects the app
     * tracker, the global tracker or both.
     */
    public void reportStat(int tracker, String category, String action, String label){
        Analytics.reportStat(tracker, category, action, label);
    }

	public void ShowBannerTop(){
		Appodeal.show(this, Appodeal.BANNER_TOP);
	}

	public void ShowBannerBottom(){
		Appodeal.show(this, Appodeal.BANNER_BOTTOM);
	}

	public void HideBanner(){
		Appodeal.hide(this, Appodeal.BANNER);
	}

	/**
	 * The isLoaded methods report Appodeal's current load state; the show methods do not check it
	 * first.
	 */
	public boolean IsBannerLoaded(){
		return Appodeal.isLoaded(Appodeal.BANNER);
	}

	public void ShowInterstitial(){
			Appodeal.show(this, Appodeal.INTERSTITIAL);
	}

	public boolean IsInterstitialLoaded(){
		return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
	}

    public void PlayNonSkippableVideo(){
            Appodeal.show(this, Appodeal.NON_SKIPPABLE_VIDEO);
    }

    public boolean IsNonSkippableVideoLoaded(){
        return Appodeal.isLoaded(Appodeal.NON_SKIPPABLE_VIDEO);
    }

    static private int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 4096;
    @SuppressLint("NewApi")
    public void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }
    /**
     * Finishes this activity; onDestroy then tears down Google Play, when enabled, and the engine.
     */
    public void Exit(){
        finish();
    }
}
