package com.bridelor.core.common;

public class StringUtils
{
	/**
	 * True when the string holds at least one character that is not whitespace; null, "" and
	 * "  " give false.
	 */
	public static boolean isNonBlank(String s)
	{
		if (s == null)
			return false;
		for (int i = 0; i < s.length(); i++)
		{
			if (!Character.isWhitespace(s.charAt(i)))
				return true;
		}
		return false;
	}
}
