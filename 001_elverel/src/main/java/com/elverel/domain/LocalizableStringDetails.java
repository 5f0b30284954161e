package com.elverel.domain;

/**
 * This class holds the details about a localizable string
 */
public class LocalizableStringDetails
{
	private String m_stringId = null;
	private Object[] m_args = null;

	/**
	 * With no trailing arguments, args is an empty array, not null.
	 */
	public LocalizableStringDetails(String stringId, Object... args)
	{
		m_stringId = stringId;
		m_args = args;
	}

	public String getStringId()
	{
		return m_stringId;
	}

	public Object[] getArgs()
	{
		return m_args;
	}
}
