/*
 * Renders each frame by passing the seconds since the previous frame to native update and then
 * native draw. On a size change it sets a 2D orthographic projection with the origin at the top
 * left and tells native code the new size. startUpdateThread can run native updates in a separate
 * loop until updateThreadActive is cleared.
 */
package com.jalvezo.orbit;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class aRenderer implements GLSurfaceView.Renderer {
	private float ratio;
	/**
	 * Static, so other classes can read the last surface size.
	 */
	public static int width = 0, height = 0;
	public volatile boolean updateThreadActive = true;
	/**
	 * time1 starts at construction, so the first frame's delta covers the time since then.
	 */
	long time1 = System.currentTimeMillis(), time2, timeDiff = 0;
	private static WeakReference<Activity> sActivity;

	public native void coreUpdate(float time);

	public native void coreDraw();

	public native void coreSizeChanged(float x, float y);

	public native void coreOnDrawReset();

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
	}

	public void setActivity(Activity activity) {
		sActivity = new WeakReference<Activity>(activity);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		time2 = System.currentTimeMillis();
		timeDiff = time2 - time1;
		// For example, 16 ms between frames gives a delta of 0.016.
		float delta = timeDiff / 1000.0f;// s
		time1 = time2;

		coreUpdate(delta);

		coreDraw();
	}

	public void onSurfaceChanged(GL10 gl, int _width, int _height) {
		/* Update the viewport! */
		width = _width;
		height = _height;
		ratio = (float) width / height;
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped so y grows downward, with units in pixels.
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		coreSizeChanged(width, height);
		coreOnDrawReset();
	}

	protected void startUpdateThread() {
		new Thread() {
			public void run() {

				long time1 = System.currentTimeMillis();
				long time2;
				float delta;
				// The loop has no sleep and runs until updateThreadActive is cleared; volatile
				// makes a write from another thread visible here.
				while (updateThreadActive) {
					time2 = System.currentTimeMillis();
					delta = (time2 - time1) / 1000.0f;// s
					coreUpdate(delta);
					time1 = time2;
				}
			}
		}.start();

	}

}
