package com.bridelor.core.phone.sim;

/**
 * The identifiers of one SIM and its phone, as read at one moment. A value that could not be read
 * is null.
 */
public class SIMInfo
{
	private final String	mPhoneNumber;
	private final String	mPhoneId;
	private final String	mSubscriberId;
	private final String	mSIMSerial;
	private final String	mCountryCode;
	private final String	mOperatorCode;
	private final String	mOperatorName;

	public SIMInfo(String phoneNumber, String phoneId, String subscriberId, String simSerial, String countryCode,
			String operatorCode, String operatorName)
	{
		mPhoneNumber = phoneNumber;
		mPhoneId = phoneId;
		mSubscriberId = subscriberId;
		mSIMSerial = simSerial;
		mCountryCode = countryCode;
		mOperatorCode = operatorCode;
		mOperatorName = operatorName;
	}

	public String getPhoneNumber()
	{
		return mPhoneNumber;
	}

	/**
	 * The device id (IMEI or MEID) of the phone.
	 */
	public String getPhoneId()
	{
		return mPhoneId;
	}

	/**
	 * The subscriber id (IMSI) of the SIM.
	 */
	public String getSubscriberId()
	{
		return mSubscriberId;
	}

	public String getSIMSerial()
	{
		return mSIMSerial;
	}

	/**
	 * ISO country code of the SIM's provider, e.g. "ru".
	 */
	public String getCountryCode()
	{
		return mCountryCode;
	}

	/**
	 * MCC+MNC of the SIM's provider, e.g. "25001".
	 */
	public String getOperatorCode()
	{
		return mOperatorCode;
	}

	public String getOperatorName()
	{
		return mOperatorName;
	}
}
