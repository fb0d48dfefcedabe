/*
 * Tests the GOLD screen against the store used when no billing service is set and against
 * PaidBillingService. openGold presses the GOLD button on the main screen and builds the GOLD
 * activity that press started, and assertGoldScreen checks that the state label and the purchase
 * controls are shown in opposite ways. Purchases are completed by calling onActivityResult with
 * the request code the buy press used, so the tests vary that code, the result and the purchase
 * data to see which answers grant GOLD.
 */
package com.bridelor.simchangealarm2;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.InAppBillingServiceLocator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoldTest extends AppTestBase {

    private static final int BUY = R.id.gold_button_purchase_gold;

    private ActivityController<ActivityGold> openGold() {
        ActivityMain main = startMainPastFirstRun();
        main.mFrMain.getRootView().findViewById(R.id.button_gold).performClick();
        return Robolectric.buildActivity(ActivityGold.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void assertGoldScreen(ActivityGold g, boolean gold) {
        // With GOLD, gold_state is visible and the third block and both buttons are gone; without
        // GOLD it is the reverse.
        assertEquals(gold ? View.VISIBLE : View.GONE, g.findViewById(R.id.gold_state).getVisibility());
        for (int id : new int[] {R.id.gold_block3, BUY, R.id.gold_button_check_gold})
            assertEquals(gold ? View.GONE : View.VISIBLE, g.findViewById(id).getVisibility());
    }

    private static int storeRequest(ActivityGold g) {
        g.findViewById(BUY).performClick();
        // The request code is read from the last intent sender request made by the buy press.
        return shadowOf(g).getLastIntentSenderRequest().requestCode;
    }

    // The shipped store refuses the purchase and owns nothing; GOLD stays off.
    @Test
    public void unpaidStoreRefuses() {
        ActivityGold gold = openGold().get();
        assertGoldScreen(gold, false);
        gold.findViewById(BUY).performClick();
        // With no billing service set, the buy press is expected to toast an item-unavailable
        // error and the check press a not-owned message.
        assertEquals("Unable to buy item (response: 4:Item Unavailable)", ShadowToast.getTextOfLatestToast());
        gold.findViewById(R.id.gold_button_check_gold).performClick();
        assertEquals(gold.getString(R.string.billing_item_not_owned), ShadowToast.getTextOfLatestToast());
        assertFalse(app.isGOLD());
    }

    // With a paid store, purchase and check (new install) each store GOLD, toast, restart; leaving releases billing.
    @Test
    public void paidStoreGivesGold() {
        InAppBillingServiceLocator.setService(new PaidBillingService());
        for (int button : new int[] {BUY, R.id.gold_button_check_gold}) {
            // Preferences are cleared at the start of each round so the check round starts without
            // the GOLD the buy round stored, as on a new install.
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            ActivityController<ActivityGold> c = openGold();
            ActivityGold gold = c.get();
            // The buy round returns the store screen's intent; the check round presses the check
            // button, which is expected to find GOLD through getPurchases.
            if (button == BUY)
                gold.onActivityResult(storeRequest(gold), Activity.RESULT_OK,
                        shadowOf(gold).getNextStartedActivityForResult().intent);
            else
                gold.findViewById(button).performClick();
            assertTrue(app.isGOLD());
            assertEquals(gold.getString(button == BUY ? R.string.message_purchase_gold_done
                    : R.string.message_purchase_gold_check), ShadowToast.getTextOfLatestToast());
            // Success is expected to restart the main screen and finish the GOLD screen.
            assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(gold.isFinishing());
            assertGoldScreen(gold, true);
            assertGoldScreen(openGold().get(), true);
            // After the controller destroys the screen, a further buy press must start no new
            // store request, so the last request stays the same object.
            c.pause().stop().destroy();
            Object store = shadowOf(gold).getLastIntentSenderRequest();
            gold.findViewById(BUY).performClick();
            assertSame(store, shadowOf(gold).getLastIntentSenderRequest());
        }
    }

    // Another request code is not handled; a cancelled screen or another item/payload keeps GOLD off.
    @Test
    public void failedPurchasesKeepGoldOff() {
        InAppBillingServiceLocator.setService(new PaidBillingService());
        ActivityGold gold = openGold().get();
        int request = storeRequest(gold);
        // A request code one above the buy request is ignored: no GOLD and no toast.
        gold.onActivityResult(request + 1, Activity.RESULT_OK, shadowOf(gold).getNextStartedActivityForResult().intent);
        assertFalse(app.isGOLD());
        assertNull(ShadowToast.getTextOfLatestToast());
        gold.onActivityResult(request, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Purchase canceled (response: -1005:User Canceled)", ShadowToast.getTextOfLatestToast());
        // Two purchase data variants, another product id and a changed payload, are each expected
        // to fail verification.
        for (String other : new String[] {GOLD_PURCHASE.replace(GOLD_SKU, "x"), GOLD_PURCHASE.replace("YOUR", "MY")}) {
            gold.onActivityResult(storeRequest(gold), Activity.RESULT_OK,
                    new Intent().putExtra("INAPP_PURCHASE_DATA", other));
            assertEquals("Purchase is for another item (response: -1003:Purchase Verification Failed)",
                    ShadowToast.getTextOfLatestToast());
        }
        assertFalse(app.isGOLD());
    }
}
