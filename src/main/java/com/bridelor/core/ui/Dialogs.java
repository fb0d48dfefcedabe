/*
 * Static helpers that build and show alert dialogs. info shows one OK button, confirm shows yes
 * and no buttons, and wait shows a spinner while a WaitedRunnable runs on a new thread. Overloads
 * taking resource ids resolve them with ctx.getString, treating 0 as absent, and forward to the
 * String versions. Those fill missing button labels from the library's string resources.
 */
package com.bridelor.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bridelor.core.R;

@SuppressLint("Assert")
public class Dialogs {
	
	public static void info(Context ctx, int title, int message) {
		assert(message != 0);
		// A title id of 0 becomes a null title, so the dialog shows no title.
		info(ctx, title == 0? null: ctx.getString(title), ctx.getString(message));
	}
	
	public static void info(Context ctx, String title, String message) {
		assert(message != null);
		info(ctx, title, message, null);
	}

	public static void info(Context ctx, int title, int message, final Runnable onOk) {
		assert(message != 0);
		String t = title == 0 ? null : ctx.getString(title);
		String m = ctx.getString(message);
		info(ctx, t, m, onOk);
	}

	public static void info(Context ctx, int title, int message, final Runnable onOk, int buttonOk) {
		assert(message != 0);
		String t = title == 0 ? null : ctx.getString(title);
		String m = ctx.getString(message);
		String b = buttonOk == 0 ? null : ctx.getString(buttonOk);
		info(ctx, t, m, onOk, b);
	}

	public static void info(Context ctx, String title, String message, final Runnable onOk) {
		info(ctx, title, message, onOk, null);
	}

	public static void info(Context ctx, String title, String message, final Runnable onOk, String buttonOk) {
		assert(message != null);
		buttonOk = buttonOk == null ? ctx.getString(R.string.button_dialog_ok) : buttonOk;

		AlertDialog.Builder	b = new AlertDialog.Builder(ctx);
		// onOk runs both when OK is pressed and when the dialog is cancelled, for example by the
		// back key, so a caller gets its callback on either way out.
		b.setTitle(title)
			.setMessage(message)
			.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
                public void onCancel(DialogInterface dialog) { 
					if (onOk != null)
						onOk.run();
					dialog.dismiss();
				}
			})
			.setPositiveButton(buttonOk, new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int id) {
					if (onOk != null)
						onOk.run();
					dialog.dismiss();
				}
			});
		AlertDialog alertDialog = b.create();
		alertDialog.show();		
	}

	public static void confirm(Context ctx, int title, int message, DialogInterface.OnClickListener onYes) {
		assert(message != 0);
		String t = title == 0 ? null : ctx.getString(title);
		String m = ctx.getString(message);
		confirm(ctx, t, m, onYes, null, null, null);		
	}

	public static void confirm(Context ctx, int title, int message, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo, int buttonYes, int buttonNo) {
		assert(message != 0);
		String t = title == 0 ? null : ctx.getString(title);
		String m = ctx.getString(message);
		String y = buttonYes == 0 ? null : ctx.getString(buttonYes);
		String n = buttonNo == 0 ? null : ctx.getString(buttonNo);
		confirm(ctx, t, m, onYes, onNo, y, n);		
	}

	public static void confirm(Context ctx, String title, String message, DialogInterface.OnClickListener onYes) {
		confirm(ctx, title, message, onYes, null, null, null);
	}
	
	public static void confirm(Context ctx, String title, String message, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo, String buttonYes, String buttonNo) {
		assert(message != null);
		
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		if (title != null) b.setTitle(title);
		
		buttonYes = buttonYes == null ? ctx.getString(R.string.button_dialog_yes) : buttonYes;
		buttonNo = buttonNo == null ? ctx.getString(R.string.button_dialog_no) : buttonNo;
		
		// A null onNo still gives a No button that only closes the dialog; onYes may likewise be
		// null.
		b.setMessage(message)
			.setNegativeButton(buttonNo, onNo)
	       	.setPositiveButton(buttonYes, onYes)
	       	.create()
	    	.show();		
	}

	// Задача, выполняемая под диалогом ожидания; поддерживает отмену
	public abstract static class WaitedRunnable implements Runnable {
		/**
		 * The progress dialog's cancel listener sets this on the UI thread and the task reads it,
		 * hence volatile. The task itself must check isCanceled and stop, because nothing
		 * interrupts it.
		 */
		private volatile boolean canceled = false;
		public void cancel() { canceled = true; }
		public boolean isCanceled() { return canceled; }
		/**
		 * ctx must be an Activity, or the cast throws ClassCastException.
		 */
		public void runOnUiThread(Context ctx) { ((Activity)ctx).runOnUiThread(this); }
	}
	
	public static void wait(final Context ctx, int title, int message, final WaitedRunnable runnable) {
		wait(ctx, title, message, runnable, true);
	}
	 
	public static void wait(final Context ctx, int title, int message, final WaitedRunnable runnable, final boolean runOnUiThread) {
		final ProgressDialog progr = new ProgressDialog(ctx);
		progr.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (title != 0) progr.setTitle(title);
		// A message id of 0 falls back to the default wait text.
		progr.setMessage(ctx.getString(message == 0 ? R.string.message_wait_please : message));
		
		progr.setIndeterminate(true);
		// The back key cancels but touches outside do not; cancelling triggers the listener below.
		progr.setCancelable(true);
		progr.setCanceledOnTouchOutside(false);
		
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With runOnUiThread true, the worker only posts the task to the activity. The
					// finally block can then dismiss the spinner before the posted task has
					// finished.
					if (runOnUiThread) runnable.runOnUiThread(ctx);
					else runnable.run();
				} finally {
					progr.dismiss();
				}
			}
		});
		
		progr.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					// Any exception from the task's cancel is swallowed so the dialog still
					// closes.
					runnable.cancel();
				} catch (Throwable th) {
				}
				if (t.isAlive()) {
					boolean retry = false;
					while (retry) {
						try {
							t.join();
							retry = false;
						} catch (InterruptedException e) { }
					}
				}
			}
		});
		// The dialog is shown before the thread starts, so the dismiss in the worker's finally
		// block always has a shown dialog to close.
		progr.show();
		t.start();
	}

}
