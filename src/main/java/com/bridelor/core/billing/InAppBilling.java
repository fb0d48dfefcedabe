package com.bridelor.core.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceLocator;
import com.bridelor.core.R;
import com.bridelor.core.billing.util.IabResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app purchases of one activity through the store's billing service (API version 3).
 * The activity passes its onActivityResult here, since the purchase runs in the store's screen.
 */
public class InAppBilling {

	/**
	 * Gets the result of a purchase that did not succeed.
	 */
	public interface ResultProcessor {
		void process(IabResult result);
	}

	private static final String TAG = "InAppBilling";

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int REQUEST_CODE_PURCHASE = 10001;

	// Keys of the service's bundles and of the purchase screen's result.
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private final Activity mActivity;
	private final String mPublicKeyBase64;
	/**
	 * Null when the given key is no RSA public key: purchases are then taken without a signature
	 * check.
	 */
	private PublicKey mPublicKey;
	/**
	 * Null until onCreate, after onDestroy, and when the service does not support in-app billing.
	 */
	private IInAppBillingService mService;
	/**
	 * Why mService is null.
	 */
	private IabResult mUnavailableResult = new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
			"In-app billing is not set up");
	/**
	 * The purchase whose store screen is open.
	 */
	private PendingPurchase mPendingPurchase;

	public InAppBilling(Activity activity, String publicKey) {
		mActivity = activity;
		mPublicKeyBase64 = publicKey;
	}

	/**
	 * Connects to the billing service and checks that it supports in-app items.
	 */
	public void onCreate() {
		mPublicKey = decodePublicKey(mPublicKeyBase64);

		final IInAppBillingService service = InAppBillingServiceLocator.getService();
		try {
			final int response = service.isBillingSupported(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP);
			if (response == IabResult.BILLING_RESPONSE_RESULT_OK)
				mService = service;
			else
				mUnavailableResult = new IabResult(response, "In-app billing is not supported");
		} catch (RemoteException e) {
			mUnavailableResult = new IabResult(IabResult.IABHELPER_REMOTE_EXCEPTION, "In-app billing is not set up");
		}
	}

	/**
	 * Releases the service; a purchase still open in the store's screen is dropped.
	 */
	public void onDestroy() {
		mService = null;
		mPendingPurchase = null;
		mUnavailableResult = new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"In-app billing is released");
	}

	/**
	 * Opens the store's purchase screen for the item; the outcome comes to onActivityResult.
	 */
	public void runPurchase(String sku, String payload, Runnable onSuccess, ResultProcessor onFailure) {
		if (mService == null) {
			onFailure.process(mUnavailableResult);
			return;
		}

		try {
			final Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), sku,
					ITEM_TYPE_INAPP, payload);
			final int response = getResponseCode(buyIntentBundle);
			if (response != IabResult.BILLING_RESPONSE_RESULT_OK) {
				onFailure.process(new IabResult(response, "Unable to buy item"));
				return;
			}
			final PendingIntent buyIntent = (buyIntentBundle != null)
					? (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT) : null;
			if (buyIntent == null) {
				onFailure.process(new IabResult(IabResult.IABHELPER_BAD_RESPONSE, "Unable to buy item"));
				return;
			}

			mPendingPurchase = new PendingPurchase(sku, payload, onSuccess, onFailure);
			mActivity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_PURCHASE,
					new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPendingPurchase = null;
			onFailure.process(new IabResult(IabResult.IABHELPER_SEND_INTENT_FAILED, "Unable to buy item"));
		} catch (RemoteException e) {
			onFailure.process(new IabResult(IabResult.IABHELPER_REMOTE_EXCEPTION, "Unable to buy item"));
		}
	}

	/**
	 * Runs onOwned when the item was bought before with this payload; otherwise tells the user.
	 */
	public void runCheck(String sku, String payload, Runnable onOwned) {
		if (mService == null) {
			showMessage(mUnavailableResult.getMessage());
			return;
		}

		try {
			String continuationToken = null;
			do {
				final Bundle owned = mService.getPurchases(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP,
						continuationToken);
				final int response = getResponseCode(owned);
				if (response != IabResult.BILLING_RESPONSE_RESULT_OK) {
					showMessage(new IabResult(response, "Unable to check purchases").getMessage());
					return;
				}
				final ArrayList<String> items = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
				final ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				final ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				if ((items == null) || (data == null) || (data.size() < items.size())) {
					showMessage(new IabResult(IabResult.IABHELPER_BAD_RESPONSE, "Unable to check purchases").getMessage());
					return;
				}

				for (int i = 0; i < items.size(); i++) {
					if (sku.equals(items.get(i))) {
						final String signature = ((signatures != null) && (i < signatures.size()))
								? signatures.get(i) : null;
						final IabResult failure = verifyPurchase(sku, payload, data.get(i), signature);
						if (failure == null) {
							onOwned.run();
							return;
						}
						Log.w(TAG, "Owned item not taken: " + failure.getMessage());
					}
				}

				continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
			} while (!TextUtils.isEmpty(continuationToken));

			Toast.makeText(mActivity, R.string.billing_item_not_owned, Toast.LENGTH_SHORT).show();
		} catch (RemoteException e) {
			showMessage(new IabResult(IabResult.IABHELPER_REMOTE_EXCEPTION, "Unable to check purchases").getMessage());
		}
	}

	/**
	 * Takes the result of the store's purchase screen.
	 * @return True when it was the result of a purchase started here (and it was handled).
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode != REQUEST_CODE_PURCHASE) || (mPendingPurchase == null))
			return false;

		final PendingPurchase purchase = mPendingPurchase;
		mPendingPurchase = null;

		if (data == null) {
			purchase.mOnFailure.process(new IabResult(IabResult.IABHELPER_BAD_RESPONSE, "No purchase result"));
			return true;
		}

		final int response = getResponseCode(data.getExtras());
		if ((resultCode == Activity.RESULT_OK) && (response == IabResult.BILLING_RESPONSE_RESULT_OK)) {
			final IabResult failure = verifyPurchase(purchase.mSku, purchase.mPayload,
					data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			if (failure == null)
				purchase.mOnSuccess.run();
			else
				purchase.mOnFailure.process(failure);
		} else if (response != IabResult.BILLING_RESPONSE_RESULT_OK) {
			purchase.mOnFailure.process(new IabResult(response, "Problem purchasing item"));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			purchase.mOnFailure.process(new IabResult(IabResult.IABHELPER_USER_CANCELLED, "Purchase canceled"));
		} else {
			purchase.mOnFailure.process(new IabResult(IabResult.IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Problem purchasing item"));
		}
		return true;
	}

	// Helpers

	/**
	 * The response code of a service bundle or result extras, sent as int or long. A missing code
	 * means OK, as the store leaves it out at times.
	 */
	private static int getResponseCode(Bundle bundle) {
		final Object code = (bundle != null) ? bundle.get(RESPONSE_CODE) : null;
		if (code == null)
			return IabResult.BILLING_RESPONSE_RESULT_OK;
		if (code instanceof Number)
			return ((Number) code).intValue();
		return IabResult.IABHELPER_BAD_RESPONSE;
	}

	/**
	 * Checks that the purchase data (JSON) is for the item and payload, and that it is signed with
	 * the public key.
	 * @return Null when the purchase is good, else why not.
	 */
	private IabResult verifyPurchase(String sku, String payload, String purchaseData, String signature) {
		if (purchaseData == null)
			return new IabResult(IabResult.IABHELPER_BAD_RESPONSE, "No purchase data");
		try {
			final JSONObject purchase = new JSONObject(purchaseData);
			if (!TextUtils.equals(sku, purchase.optString("productId", null)) ||
					!TextUtils.equals(payload, purchase.optString("developerPayload", null)))
				return new IabResult(IabResult.IABHELPER_VERIFICATION_FAILED, "Purchase is for another item");
		} catch (JSONException e) {
			return new IabResult(IabResult.IABHELPER_BAD_RESPONSE, "Malformed purchase data");
		}
		if (!isSignatureValid(purchaseData, signature))
			return new IabResult(IabResult.IABHELPER_VERIFICATION_FAILED, "Purchase signature is wrong");
		return null;
	}

	private boolean isSignatureValid(String signedData, String signature) {
		if (mPublicKey == null)
			return true;
		if (signature == null)
			return false;
		try {
			final Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(mPublicKey);
			verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * @return The key (Base64 of an X.509 RSA public key), or null when the text is no such key.
	 */
	private static PublicKey decodePublicKey(String publicKeyBase64) {
		if (publicKeyBase64 == null)
			return null;
		try {
			return KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "The billing public key is no RSA key: purchase signatures are not checked.");
			return null;
		}
	}

	private void showMessage(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * What a purchase was asked for, kept while the store's screen is open.
	 */
	private static final class PendingPurchase {
		final String mSku;
		final String mPayload;
		final Runnable mOnSuccess;
		final ResultProcessor mOnFailure;

		PendingPurchase(String sku, String payload, Runnable onSuccess, ResultProcessor onFailure) {
			mSku = sku;
			mPayload = payload;
			mOnSuccess = onSuccess;
			mOnFailure = onFailure;
		}
	}
}
