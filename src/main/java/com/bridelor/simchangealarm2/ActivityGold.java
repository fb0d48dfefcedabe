/*
 * Runs the gold upgrade screen. onCreate builds the layout, creates an InAppBilling for one
 * product id and wires the purchase and check buttons, then onUpdateState shows or hides views
 * from ApplicationSettings.isPurchaseGold. When the purchase or check success callback runs, it
 * sets the gold flag, refreshes the views and restarts the application. The purchase flow also
 * toasts each IabResult message. onActivityResult hands results to the billing object first, and
 * onDestroy releases it and clears the field, so every billing call is guarded by a null check.
 */
package com.bridelor.simchangealarm2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.core.billing.InAppBilling;
import com.bridelor.core.billing.util.IabResult;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;
import com.bridelor.simchangealarm2.settings.ApplicationSettings;

public class ActivityGold
        extends ActivityBase
        implements
            View.OnClickListener
{


    // =========
    //region State

    // Components

    private InAppBilling mInAppBilling;

    //endregion


    // =======
    //region Setup activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, and setContentView then creates the ad manager through
        // ActivityBase.afterSetContentView.
        super.onCreate(savedInstanceState);

        // Setup activity view.
        setContentView(R.layout.activity_gold);

        // Create in app billing.
        mInAppBilling = new InAppBilling(this, "YOUR_BILLING_PUBLIC_KEY");
        // Billing is created and its onCreate is called before the listeners are attached, so no
        // button can reach runPurchase or runCheck earlier.
        mInAppBilling.onCreate();

        // Set callbacks.
        final Button buttonPurchaseGold = (Button) findViewById(R.id.gold_button_purchase_gold);
        final Button buttonCheckGold = (Button) findViewById(R.id.gold_button_check_gold);
        buttonPurchaseGold.setOnClickListener(this);
        buttonCheckGold.setOnClickListener(this);

        // Setup gold activity view: state and components visibility.
        onUpdateState();
    }

    //endregion


    // ==========
    //region State processing

    private void onUpdateState() {
        // One flag drives three groups of views. For example, false hides gold_state and shows
        // gold_block3 and both buttons, while true does the reverse.
        boolean goldVisible = ((ApplicationSettings)SIMChangeAlarmApplication.getInstance().getApplicationSettings()).isPurchaseGold();

        // Setup stand state.
        if( goldVisible )
            ((TextView)findViewById(R.id.gold_state)).setVisibility(View.VISIBLE);
        else
            ((TextView)findViewById(R.id.gold_state)).setVisibility(View.GONE);

        // Setup block 3 state text.
        if( !goldVisible )
            ((TextView)findViewById(R.id.gold_block3)).setVisibility(View.VISIBLE);
        else
            ((TextView)findViewById(R.id.gold_block3)).setVisibility(View.GONE);

        // Setup gold purchase buttons visibility.
        if( goldVisible ) {
            ((Button) findViewById(R.id.gold_button_purchase_gold)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.gold_button_check_gold)).setVisibility(View.GONE);
        } else {
            ((Button) findViewById(R.id.gold_button_purchase_gold)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.gold_button_check_gold)).setVisibility(View.VISIBLE);
        }
    }

    //endregion


    // =============
    //region OnClick callback

    @Override
    public void onClick(View view) {
        // Only the purchase and check buttons are handled; clicks from other views are ignored.
        switch( view.getId() ) {
            case R.id.gold_button_purchase_gold:
                purchaseGold();
                break;
            case R.id.gold_button_check_gold:
                checkGold();
                break;
        }
    }

    //endregion


    // =================
    //region Billing actions

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check makes a repeated onDestroy harmless, and nulling the field turns later
        // purchaseGold, checkGold and onActivityResult calls into no-ops or calls to super.
        if( mInAppBilling != null ) {
            mInAppBilling.onDestroy();
            mInAppBilling = null;
        }
    }

    /**
     * Purchase gold version.
     */
    public void purchaseGold() {
        // After onDestroy has cleared the billing object, a tap does nothing and gives no message.
        if( mInAppBilling != null )
            mInAppBilling.runPurchase("com.bridelor.simchangealarm2.gold", "YOUR_DEVELOPER_PAYLOAD",
                    new Runnable() {
                        @Override
                        public void run() {
                            // Show message.
                            Toast.makeText(getApplicationContext(), R.string.message_purchase_gold_done,
                                    Toast.LENGTH_SHORT).show();

                            // Change in app billing to gold.
                            ((ApplicationSettings)SIMChangeAlarmApplication.getInstance().getApplicationSettings()).setPurchaseGold(true);

                            // The views switch to the gold state before the restart is requested
                            // with this activity.
                            onUpdateState();

                            SIMChangeAlarmApplication.getInstance().restart(ActivityGold.this);
                        }
                    },
                    new InAppBilling.ResultProcessor() {
                        // This second callback only toasts the IabResult message and leaves the
                        // gold flag unchanged.
                        @Override
                        public void process(IabResult result) {
                            // Show result message.
                            Toast.makeText(getApplicationContext(), result.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
    }

    /**
     * Check already purchased gold version.
     */
    public void checkGold() {
        // Unlike purchaseGold, runCheck receives only the success runnable and no result
        // processor, so this method shows no IabResult message.
        if( mInAppBilling != null )
            mInAppBilling.runCheck("com.bridelor.simchangealarm2.gold", "YOUR_DEVELOPER_PAYLOAD",
                    new Runnable() {
                        @Override
                        public void run() {
                            // Show message.
                            Toast.makeText(getApplicationContext(), R.string.message_purchase_gold_check,
                                    Toast.LENGTH_SHORT).show();

                            // Change in app billing to gold.
                            ((ApplicationSettings)SIMChangeAlarmApplication.getInstance().getApplicationSettings()).setPurchaseGold(true);

                            onUpdateState();

                            SIMChangeAlarmApplication.getInstance().restart(ActivityGold.this);
                        }
                    });
    }

    //endregion


    // =================
    //region Actions callbacks

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the first chance at each result. If it is absent or returns false, the
        // result goes to super; otherwise the views are refreshed from the possibly changed gold
        // flag.
        if( (mInAppBilling == null) ||
                !mInAppBilling.onActivityResult(requestCode, resultCode, data) )
            super.onActivityResult(requestCode, resultCode, data);
        else
            onUpdateState();
    }

    //endregion


}
