package com.bridelor.core.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UITools
{
	/**
	 * Focuses the field and opens the soft keyboard on it. The field may sit in a dialog that was
	 * just shown and whose window is not focused yet; the keyboard is then asked for again once
	 * the field has been laid out.
	 */
	public static void showSoftKeyboard(Activity activity, final View view)
	{
		view.requestFocus();
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		if (!imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT))
		{
			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					view.requestFocus();
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			});
		}
	}
}
