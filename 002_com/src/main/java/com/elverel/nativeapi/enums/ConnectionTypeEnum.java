package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ConnectionTypeEnum
{
	/**
	 * Each capital in the Java name becomes its own hyphenated part: invalidDS is "invalid-d-s",
	 * so "invalid-ds" does not match.
	 */
	@JsonProperty("invalid-d-s")
	invalidDS("invalid-d-s"),
	@JsonProperty("file-d-s")
	fileDS("file-d-s"),
	@JsonProperty("server-d-s")
	serverDS("server-d-s"),
	@JsonProperty("internet-d-s")
	internetDS("internet-d-s"),
	@JsonProperty("tableau-server-d-s")
	tableauServerDS("tableau-server-d-s");

	private String	m_commandArgString;

	ConnectionTypeEnum(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the ConnectionTypeEnum in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the ConnectionTypeEnum for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a ConnectionTypeEnum
	 * 
	 * @return The ConnectionTypeEnum for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a ConnectionTypeEnum
	 */
	@JsonCreator
	public static ConnectionTypeEnum forValue(String strValue)
	{
		for (ConnectionTypeEnum val : ConnectionTypeEnum.values())
		{
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized ConnectionTypeEnum value '" + strValue + "'");
	}
}
