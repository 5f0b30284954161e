package com.elverel.tabadmin.firewall;

/**
 * Indicates a failure that occurred when reading or writing to the firewall
 */
public class FirewallException extends RuntimeException
{
	/**
	 * This is unchecked, so it can reach callers of the IOException-only firewall methods without
	 * being declared.
	 */
	public FirewallException()
	{
		super();
	}

	public FirewallException(String msg)
	{
		super(msg);
	}

	public FirewallException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
