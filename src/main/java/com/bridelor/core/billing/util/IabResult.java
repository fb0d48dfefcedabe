/*
 * Turns a billing response code and an optional caller message into one fixed text for the user.
 * The constructor looks up a short description for the code and puts the code number in front of
 * it. When there is a message, it places that text in brackets after the message, and getMessage
 * returns the result unchanged. Service codes run from zero up; codes for failures found locally
 * are negative.
 */
package com.bridelor.core.billing.util;

/**
 * The outcome of a billing call: the response code and a message for the user, such as
 * "Unable to buy item (response: 7:Item Already Owned)".
 */
public class IabResult {

	// Response codes of the billing service (API version 3).
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// Codes of failures found on this side of the service (negative, so they never clash).
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Built once in the constructor; the response code itself is kept only inside this text, as no
	 * field holds it.
	 */
	private final String mMessage;

	public IabResult(int response, String message) {
		// For response -1002 this gives "-1002:Bad Response"; for a code not in the switch, such
		// as 42, it gives "42:Unknown".
		final String description = response + ":" + getResponseDescription(response);
		// A null, empty or all-space message leaves just the description, so "  " with -1002 gives
		// "-1002:Bad Response" and no empty brackets.
		mMessage = ((message == null) || (message.trim().length() == 0))
				? description
				: message + " (response: " + description + ")";
	}

	public String getMessage() {
		return mMessage;
	}

	private static String getResponseDescription(int response) {
		switch (response) {
			case BILLING_RESPONSE_RESULT_OK:
				return "OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED:
				return "User Canceled";
			case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
				return "Service Unavailable";
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
				return "Billing Unavailable";
			case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
				return "Item Unavailable";
			case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
				return "Developer Error";
			case BILLING_RESPONSE_RESULT_ERROR:
				return "Error";
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
				return "Item Already Owned";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
				return "Item Not Owned";
			case IABHELPER_REMOTE_EXCEPTION:
				return "Billing Service Failed";
			case IABHELPER_BAD_RESPONSE:
				return "Bad Response";
			case IABHELPER_VERIFICATION_FAILED:
				return "Purchase Verification Failed";
			case IABHELPER_SEND_INTENT_FAILED:
				return "Purchase Screen Not Started";
			// The same words as service code 1, so a user cancel reads alike whichever side
			// reported it; only the number tells them apart.
			case IABHELPER_USER_CANCELLED:
				return "User Canceled";
			case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
				return "Unknown Purchase Response";
			default:
				return "Unknown";
		}
	}
}
