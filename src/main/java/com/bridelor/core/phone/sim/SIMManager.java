/*
 * Reads the identifiers of the current SIM and phone from the telephony service into one SIMInfo.
 * Each value goes through read, chosen by an int selector, so a value the system refuses or does
 * not support becomes null without stopping the others.
 */
package com.bridelor.core.phone.sim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMManager
{
	/**
	 * Selectors for read's switch only; OPERATOR_NAME is reached through default, so any unmatched
	 * number also reads the operator name.
	 */
	private static final int	PHONE_NUMBER	= 0;
	private static final int	PHONE_ID		= 1;
	private static final int	SUBSCRIBER_ID	= 2;
	private static final int	SIM_SERIAL		= 3;
	private static final int	COUNTRY_CODE	= 4;
	private static final int	OPERATOR_CODE	= 5;
	private static final int	OPERATOR_NAME	= 6;

	/**
	 * A value the system refuses (missing permission, no telephony) is null; the other values are
	 * still read.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "HardwareIds", "MissingPermission" })
	private static String read(TelephonyManager tm, int value)
	{
		// When getSystemService gives no manager, all seven values are null.
		if (tm == null)
			return null;
		try
		{
			switch (value)
			{
				case PHONE_NUMBER:
					return tm.getLine1Number();
				case PHONE_ID:
					return tm.getDeviceId();
				case SUBSCRIBER_ID:
					return tm.getSubscriberId();
				case SIM_SERIAL:
					return tm.getSimSerialNumber();
				case COUNTRY_CODE:
					return tm.getSimCountryIso();
				case OPERATOR_CODE:
					return tm.getSimOperator();
				default:
					return tm.getSimOperatorName();
			}
		} catch (SecurityException | UnsupportedOperationException e)
		{
			return null;
		}
	}

	public static SIMInfo getCurrentSIMInfo(Context context)
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// All arguments are Strings, so their order must match the SIMInfo constructor's
		// parameters; a swap would still compile.
		return new SIMInfo(read(tm, PHONE_NUMBER), read(tm, PHONE_ID), read(tm, SUBSCRIBER_ID), read(tm, SIM_SERIAL),
				read(tm, COUNTRY_CODE), read(tm, OPERATOR_CODE), read(tm, OPERATOR_NAME));
	}
}
