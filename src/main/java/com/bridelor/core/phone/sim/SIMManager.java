package com.bridelor.core.phone.sim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMManager
{
	private interface Reader
	{
		String read(TelephonyManager tm);
	}

	/**
	 * A value the system refuses (missing permission, no telephony) is null; the other values are
	 * still read.
	 */
	private static String read(TelephonyManager tm, Reader reader)
	{
		if (tm == null)
			return null;
		try
		{
			return reader.read(tm);
		} catch (SecurityException e)
		{
			return null;
		} catch (UnsupportedOperationException e)
		{
			return null;
		}
	}

	@SuppressLint({ "HardwareIds", "MissingPermission" })
	public static SIMInfo getCurrentSIMInfo(Context context)
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String phoneNumber = read(tm, new Reader()
		{
			@Override
			public String read(TelephonyManager tm)
			{
				return tm.getLine1Number();
			}
		});
		String phoneId = read(tm, new Reader()
		{
			@SuppressWarnings("deprecation")
			@Override
			public String read(TelephonyManager tm)
			{
				return tm.getDeviceId();
			}
		});
		String subscriberId = read(tm, new Reader()
		{
			@Override
			public String read(TelephonyManager tm)
			{
				return tm.getSubscriberId();
			}
		});
		String simSerial = read(tm, new Reader()
		{
			@Override
			public String read(TelephonyManager tm)
			{
				return tm.getSimSerialNumber();
			}
		});
		String countryCode = read(tm, new Reader()
		{
			@Override
			public String read(TelephonyManager tm)
			{
				return tm.getSimCountryIso();
			}
		});
		String operatorCode = read(tm, new Reader()
		{
			@Override
			public String read(TelephonyManager tm)
			{
				return tm.getSimOperator();
			}
		});
		String operatorName = read(tm, new Reader()
		{
			@Override
			public String read(TelephonyManager tm)
			{
				return tm.getSimOperatorName();
			}
		});

		return new SIMInfo(phoneNumber, phoneId, subscriberId, simSerial, countryCode, operatorCode, operatorName);
	}
}
