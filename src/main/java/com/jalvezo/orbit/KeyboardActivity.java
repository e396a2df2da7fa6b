/*
 * Text entry screen whose whole content is one edit field, prefilled from
 * OrbitActivity.keyboardText. The soft keyboard is forced open shortly after each resume and
 * hidden on pause, stop and destroy. When the editor fires an action, the entered text is handed
 * back through OrbitActivity.onKeyboardClose and this activity finishes. OrbitActivity then sends
 * the text to native code on its next resume. The back key is swallowed, so back cannot dismiss
 * this screen.
 */
package com.jalvezo.orbit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class KeyboardActivity extends Activity implements KeyEvent.Callback{

	private EditText text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Asks the window to show the soft keyboard when it gets input focus.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	text = new OEditText(this);
    	text.setTextSize(40);
    	text.setEnabled(true);
    	text.setText(OrbitActivity.keyboardText);
    	// The done IME option with a plain text input class gives the keyboard a done key, which
    	// fires the editor-action listener set below.
    	text.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	text.setRawInputType(InputType.TYPE_CLASS_TEXT);
    	setContentView(text);
    	text.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
    		@Override  
    		public boolean onEditorAction(TextView v, int actionId,  
    			    KeyEvent event) {  
    				return onTextEditorAction(v,actionId,event);
    		}  
    	}); 
		text.setOnKeyListener(new View.OnKeyListener() {	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return _onKey(v,keyCode,event);
			}
		});
    }
    public SharedPreferences _getSharedPreferences(String name, int mode)
    {
    	return getSharedPreferences(name, mode);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager keyboard = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}
	@Override
	protected void onStop() {
		super.onStop();
		InputMethodManager keyboard = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}
	@Override
    protected void onResume() {
		super.onResume();
		//UIThread
		text.postDelayed(new Runnable() {   
			public void run() {   
			    	InputMethodManager keyboard = (InputMethodManager) 
							getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(text,InputMethodManager.SHOW_FORCED);
			}   
	    }, 50);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		InputMethodManager keyboard = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}
	/**
	 * Runs for any action id, not just done. The current text is stored for OrbitActivity, the
	 * activity finishes, and returning true marks the action as consumed.
	 */
	public boolean onTextEditorAction(TextView v, int actionId, KeyEvent event){
		Log.v("JAVA","actionId"+actionId);
		OrbitActivity.onKeyboardClose(text.getText().toString());
		finish();
		return true;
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
	public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	}
	/**
	 * Back is consumed on both key down and key up, here and in _onKey, so neither the activity
	 * nor the focused field reacts to it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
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
	/**
	 * Key listener for the edit field; returning false for every other key lets normal typing
	 * through.
	 */
	public boolean _onKey(View v, int keyCode, KeyEvent event)
	{
		Log.v("JAVA","KeyCode "+keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	        return true;
	    }
		return false;
	}
}
