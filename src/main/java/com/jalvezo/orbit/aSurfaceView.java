/*
 * GL view that installs the renderer, records touches in the activity's static pointer arrays and
 * passes every pointer slot to native code after each touch event. Pointer ids at or above
 * MAX_POINTERS are ignored. It also keeps the system UI hidden: it hides it on creation and on
 * each visibility change, and hides it again three seconds after the system bars reappear.
 */
package com.jalvezo.orbit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class aSurfaceView extends GLSurfaceView {

	public aSurfaceView(Context context) {
		super(context);
		aRenderer renderer = new aRenderer();
		renderer.setActivity((OrbitActivity) context);
		this.setRenderer(renderer);
		((OrbitActivity) getContext()).hideSystemUi();
		setVisibilityChangeListener();
	}

	public native void coreTouchUpdate(boolean attached, float x, float y, int pointer);

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// The first finger down marks slot 0 active.
			OrbitActivity.pointersActive[0] = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The last finger up, or a cancelled gesture, clears every pointer, in case a POINTER_UP
			// was missed.
			for (int p = 0; p < OrbitActivity.MAX_POINTERS; p++) {
				OrbitActivity.pointersActive[p] = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The action's index bits give which pointer in the event went down, which is mapped
			// to its stable pointer id.
			int pointerIndexDown = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerIDDown = event.getPointerId(pointerIndexDown);
			if (pointerIDDown < OrbitActivity.MAX_POINTERS) {
				OrbitActivity.pointersActive[pointerIDDown] = true;
			}

			break;

		case MotionEvent.ACTION_POINTER_UP:
			int pointerIndexUP = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerIDUP = event.getPointerId(pointerIndexUP);
			if (pointerIDUP < OrbitActivity.MAX_POINTERS) {
				OrbitActivity.pointersActive[pointerIDUP] = false;
			}

			break;
		}

		// Positions are refreshed for every pointer in the event, including pointers that are only
		// moving.
		for (int pp = 0; pp < event.getPointerCount(); pp++) {
			int activePointerID = event.getPointerId(pp);
			if (activePointerID < OrbitActivity.MAX_POINTERS) {
				OrbitActivity.pointersX[activePointerID] = event.getX(pp);
				OrbitActivity.pointersY[activePointerID] = event.getY(pp);
			}
		}

		// Native code gets every slot on each event, active or not, and inactive slots keep their
		// last position.
		for (int p = 0; p < OrbitActivity.MAX_POINTERS; p++) {
			coreTouchUpdate(OrbitActivity.pointersActive[p], OrbitActivity.pointersX[p], OrbitActivity.pointersY[p], p);
		}

		return true;
	}

	/**
	 * Delay in milliseconds before the system bars are hidden again.
	 */
	final long UI_VISIBILITY_TIME = 3000;
	Runnable navHider = new Runnable() {
		public void run() {
			((OrbitActivity) getContext()).hideSystemUi();
		}
	};

	@SuppressLint("NewApi")
	private void setVisibilityChangeListener() {

		final Handler handler = new Handler();
		View decorView = ((OrbitActivity) getContext()).getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			public void onSystemUiVisibilityChange(int visibility) {
				// The fullscreen flag being clear means the bars are showing, so hiding is
				// scheduled after the delay.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					handler.postDelayed(navHider, UI_VISIBILITY_TIME);
				}
			}
		});
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		((OrbitActivity) getContext()).hideSystemUi();
	}

}
