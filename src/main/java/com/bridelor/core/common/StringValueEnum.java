package com.bridelor.core.common;

/**
 * An enum whose constants have a text form.
 */
public interface StringValueEnum
{
	String getStringValue();
}
