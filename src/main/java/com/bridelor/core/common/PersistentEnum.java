package com.bridelor.core.common;

/**
 * An enum whose constants are stored as numbers; a stored number must keep its meaning.
 */
public interface PersistentEnum
{
	int getPersistentValue();
}
