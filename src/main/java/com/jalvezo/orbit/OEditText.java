package com.jalvezo.orbit;

import android.content.Context;
import android.widget.EditText;

/**
 * The one-line text field that KeyboardActivity shows.
 */
public class OEditText extends EditText {
	/**
	 * With only this constructor, layout XML can't inflate it; it is built in code.
	 */
	public OEditText(Context context) {
		super(context);
	}
}
