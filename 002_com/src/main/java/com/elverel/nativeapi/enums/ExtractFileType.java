package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ExtractFileType
{
	@JsonProperty("hyper")
	hyper("hyper"),
	@JsonProperty("tde")
	tde("tde");

	private String	m_commandArgString;

	ExtractFileType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the ExtractFileType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the ExtractFileType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a ExtractFileType
	 * 
	 * @return The ExtractFileType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a ExtractFileType
	 */
	@JsonCreator
	public static ExtractFileType forValue(String strValue)
	{
		for (ExtractFileType val : ExtractFileType.values())
		{
			// Matching is case-sensitive, so "HYPER" or "TDE" throws. Null throws
			// NullPointerException.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized ExtractFileType value '" + strValue + "'");
	}
}
