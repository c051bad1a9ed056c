package com.calvotia.calvotia;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * Dialog in the given theme that shows the given layout, placed at x, y from its gravity.
 */
public class dialog extends Dialog {

	public dialog(Context context, int x, int y, int layout, int style) {
		super(context, style);
		setContentView(layout);
		WindowManager.LayoutParams dialogposition = getWindow().getAttributes();
		dialogposition.x = x;
		dialogposition.y = y;
		getWindow().setAttributes(dialogposition);
	}

}
