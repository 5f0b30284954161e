package com.elverel.cluster.util;

/**
 * The localized texts of the cluster controller's notifications.
 */
public interface ILocStrings {
	/**
	 * The text of the key, formatted with the arguments.
	 */
	String getString( String key, Object... args );
}
