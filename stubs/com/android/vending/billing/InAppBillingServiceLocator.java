// Stand-in for binding Google Play's in-app billing service (Play billing is not served as a jar):
// where InAppBilling gets its IInAppBillingService. The service here answers as for a user who has
// bought nothing: nothing is owned and every purchase is refused (ITEM_UNAVAILABLE). Tests may
// install another service with setService; nothing in the app does.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public final class InAppBillingServiceLocator {

    // Response codes of the billing API (version 3).
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static IInAppBillingService gService = null;

    private InAppBillingServiceLocator() {
    }

    /**
     * @return The installed service, or the unpaid one when none is installed.
     */
    public static synchronized IInAppBillingService getService() {
        return (gService != null) ? gService : new UnpaidService();
    }

    /**
     * For tests: installs the service InAppBilling gets from now on; null brings back the unpaid
     * one.
     */
    public static synchronized void setService(IInAppBillingService service) {
        gService = service;
    }

    /**
     * A store that knows the user but sells nothing.
     */
    private static final class UnpaidService implements IInAppBillingService {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return BILLING_RESPONSE_RESULT_OK;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            final Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            final Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return bundle;
        }
    }
}
