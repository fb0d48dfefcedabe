package com.bridelor.simchangealarm2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bridelor.core.common.UITools;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;

/**
 * Entry screen: asks for the master password when one is set and not yet entered in this process,
 * then opens the main screen and closes itself.
 */
public class ActivityStarter extends ActivityBase {

	private AlertDialog mPasswordDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starter);

		// Start activity - password check / startup activity
		passwordCheck();
	}

	/**
	 * Checked again on resume, so the password is asked for when the screen comes back before it
	 * was passed.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Start activity - password check / startup activity
		passwordCheck();
	}
	
	@Override
	protected boolean isHomeAcivity() {
		return true;
	}
	
	/**
	 * Once the password is accepted in this process, later calls go straight to the main screen
	 * until the application object is recreated or terminated. While a password dialog is showing,
	 * no second one is opened.
	 */
	public void passwordCheck() {
		SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
		if (app.getApplicationSettings().isMasterPasswordPresent() && !app.isPasswordEntered()) {
			if (mPasswordDialog == null || !mPasswordDialog.isShowing()) showDialodPasswordCheck(1);
		}
		else start();
	}
	
	private void start() {
		SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();

		// Marked as entered before the main screen opens, so screens started from here do not ask
		// again.
		app.setPasswordEntered();
	
		Intent i = new Intent(this, ActivityMain.class);
		startActivity(i);
		
		finish();
	}
	
	/**
	 * n is the 1-based attempt number; when a wrong password reaches getPasswordCheckTryCount()
	 * the app exits, e.g. with a limit of 3 the third wrong entry exits.
	 */
	public void onPasswordCheck(String password, int n) {
		SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
		
		// Correct password
		if (app.getApplicationSettings().checkMasterPassword(password)) start();

		// Not correct password
		else {
			if (n >= app.getApplicationSettings().getPasswordCheckTryCount()) app.exit(this);
			else showDialodPasswordCheck(n + 1);
		}
	}

	/**
	 * Title shows the attempt number from the second try on; the dialog cannot be dismissed by
	 * Back or outside touch, and Cancel routes through onCancel, which exits the app.
	 */
	@SuppressLint("InflateParams")
	public void showDialodPasswordCheck(final int n) {
		  // Get the layout inflater
		  LayoutInflater inflater = LayoutInflater.from(this);
		  
		  // Inflate and set the layout for the dialog
		  // Pass null as the parent view because its going in the dialog layout
		  final View dialogView = inflater.inflate(R.layout.dialog_password_check, null);

          // Build the dialog
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setView(dialogView);

		  // Get edittext for auto show keyboard
		  final EditText etPassword = (EditText)dialogView.findViewById(R.id.edittext_password_check);

		  // Dialog title with try count
	      if (n == 1) builder.setTitle(R.string.dialog_password_check_title);
	      else builder.setTitle(getResources().getString(R.string.dialog_password_check_n_title, n));
	      
          // Add action buttons
          builder
       		  .setCancelable(false)
              .setPositiveButton(R.string.button_dialog_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
              		  String password = etPassword.getText().toString();
              		  onPasswordCheck(password, n);
                  }
              })
              .setNegativeButton(R.string.button_dialog_cancel, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
                  }
              })
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SIMChangeAlarmApplication.getInstance().exit(ActivityStarter.this);
				}
              });
          
          // Dialog create
          mPasswordDialog = builder.create();
          mPasswordDialog.show();
          
          // Opens the keyboard on the password field right after showing, so the user can type
          // without tapping.
          UITools.showSoftKeyboard(this, etPassword);
	}

}
