/*
 * Resource kinds with a numeric code and a string id; DISK is the only one.
 */
package com.elverel.domain.admin;

public enum ResourceType
{
	DISK(1, "DISK");

	private final int m_val;
	private final String m_strId;

	private ResourceType(int val, String strId)
	{
		m_val = val;
		m_strId = strId;
	}

	public int getValue()
	{
		return m_val;
	}
	
	public String getStrId()
	{
		return m_strId;
	}
	
	@Override
	public String toString()
	{
		return m_strId;
	}

	/**
	 * Maps a code back to its constant; any code but 1 gives null.
	 */
	public static ResourceType fromValue(int val)
	{
		switch (val) {
		case 1: return DISK;
		}
		return null;
	}
}
