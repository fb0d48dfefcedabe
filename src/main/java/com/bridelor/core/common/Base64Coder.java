package com.bridelor.core.common;

import android.util.Base64;

/**
 * Base64 text for binary data, one line with no line breaks; hands on to android.util.Base64.
 */
public class Base64Coder
{
	public static char[] encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}

	/**
	 * Line breaks and other whitespace in the text are skipped. Text that is not Base64 throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(String s)
	{
		return Base64.decode(s, Base64.DEFAULT);
	}
}
