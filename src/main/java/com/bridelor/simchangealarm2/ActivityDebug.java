/*
 * Shows three debug values (the gold purchase flag, the debug mode flag and the ad provider
 * string) and offers four buttons, each of which changes one of those settings and then restarts
 * the application through SIMChangeAlarmApplication. The labels are filled only in onCreate, and
 * onClick never updates them, so a changed value appears only when the activity is created again.
 * Because setContentView is final in ActivityBase and calls afterSetContentView, it builds the
 * mAdManager that the base onPause, onResume and onKeyDown use.
 */
package com.bridelor.simchangealarm2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;
import com.bridelor.simchangealarm2.common.DebugTools;
import com.bridelor.simchangealarm2.settings.ApplicationSettings;

public class ActivityDebug
        extends ActivityBase
        implements
            View.OnClickListener
{


    // ==========
    //region Setup activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets up the action bar and notifies Application before any layout is
        // set.
        super.onCreate(savedInstanceState);

        // Setup activity view.
        setContentView(R.layout.activity_debug);

        // Set callbacks.
        final Button buttonSwitchGold = (Button) findViewById(R.id.debug_button_switch_gold);
        final Button buttonSwitchActive = (Button) findViewById(R.id.debug_button_switch_active);
        final Button buttonSwitchAdProvider = (Button) findViewById(R.id.debug_button_switch_ad_provider);
        final Button buttonHideDebugButton = (Button) findViewById(R.id.debug_button_hide_debug_button);
        // Each lookup assumes activity_debug contains that id. A missing id makes findViewById
        // return null, and setOnClickListener then throws.
        buttonSwitchGold.setOnClickListener(this);
        buttonSwitchActive.setOnClickListener(this);
        buttonSwitchAdProvider.setOnClickListener(this);
        buttonHideDebugButton.setOnClickListener(this);

        // Set values.
        final TextView valueGold = (TextView) findViewById(R.id.debug_gold_value);
        final TextView valueActive = (TextView) findViewById(R.id.debug_active_value);
        final TextView valueAdProvider = (TextView) findViewById(R.id.debug_ad_provider_value);
        {   // Gold.
            // The cast assumes getApplicationSettings returns an ApplicationSettings; any other
            // type throws ClassCastException.
            boolean value = ((ApplicationSettings)SIMChangeAlarmApplication.getInstance().getApplicationSettings()).isPurchaseGold();
            // True is shown in blue and false in black, and Boolean.toString gives the text "true"
            // or "false".
            valueGold.setTextColor((value) ? (Color.BLUE) : (Color.BLACK));
            valueGold.setText(((Boolean)(value)).toString());
        }
        {   // Active.
            boolean value = DebugTools.isDebugMode();
            valueActive.setTextColor((value) ? (Color.BLUE) : (Color.BLACK));
            valueActive.setText(((Boolean)(value)).toString());
        }
        {   // Ad provider.
            String value = SIMChangeAlarmApplication.getInstance().getDebugSettings().getAdProvider();
            // The provider string is always shown in blue and printed exactly as stored.
            valueAdProvider.setTextColor(Color.BLUE);
            valueAdProvider.setText(value);
        }
    }

    //endregion


    // =============
    //region OnClick callback

    @Override
    public void onClick(View view) {
        // Only the four button ids are handled; a click from any other view falls through with no
        // effect.
        switch( view.getId() ) {
            case R.id.debug_button_switch_gold:
                {
                    boolean value;

                    // Get value.
                    value = ((ApplicationSettings)SIMChangeAlarmApplication.getInstance().getApplicationSettings()).isPurchaseGold();

                    // Set new value.
                    ((ApplicationSettings)SIMChangeAlarmApplication.getInstance().getApplicationSettings()).setPurchaseGold(!value);

                    SIMChangeAlarmApplication.getInstance().restart(this);
                }
                break;
            case R.id.debug_button_switch_active:
                {
                    boolean value;

                    // Get value.
                    value = DebugTools.isDebugMode();

                    // Set new value.
                    DebugTools.setDebugMode(!value);

                    SIMChangeAlarmApplication.getInstance().restart(this);
                }
                break;
            case R.id.debug_button_switch_ad_provider:
                {
                    // This initial empty string is overwritten right away by the stored value.
                    String adProvider = "";

                    // Get value.
                    adProvider = SIMChangeAlarmApplication.getInstance().getDebugSettings().getAdProvider();

                    // Set new value.
                    adProvider = ("admob".equals(adProvider)) ? "" : "admob";
                    // Flips between "admob" and the empty string: "admob" becomes "", and any
                    // other stored value, including "" or null, becomes "admob".
                    SIMChangeAlarmApplication.getInstance().getDebugSettings().setAdProvider(adProvider);

                    SIMChangeAlarmApplication.getInstance().restart(this);
                }
                break;
            case R.id.debug_button_hide_debug_button:
                // This is one-way: no control on this screen sets the hide flag back to false.
                SIMChangeAlarmApplication.getInstance().getDebugSettings().setHideDebugButton(true);

                SIMChangeAlarmApplication.getInstance().restart(this);
                break;
        }
    }

    //endregion
}
