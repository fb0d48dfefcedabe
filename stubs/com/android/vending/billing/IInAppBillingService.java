// Stand-in for Google Play's in-app billing service interface (IInAppBillingService.aidl, version 3;
// Play billing is not served as a jar): the calls InAppBilling makes, with the same arguments and
// Bundle keys. InAppBillingServiceLocator hands out the implementation in use.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {

    /**
     * @return RESPONSE_CODE: 0 when the API version and item type ("inapp") are supported.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * @return Bundle with RESPONSE_CODE (int) and, when it is 0, BUY_INTENT (a PendingIntent that
     *      starts the store's purchase screen).
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * @return Bundle with RESPONSE_CODE (int), INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST,
     *      INAPP_DATA_SIGNATURE_LIST (ArrayList&lt;String&gt;, same order) and, when more
     *      purchases follow, INAPP_CONTINUATION_TOKEN.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;
}
