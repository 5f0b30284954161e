package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ConnectorType
{
	@JsonProperty("invalid")
	invalid("invalid"),
	@JsonProperty("web-data-connector")
	webDataConnector("web-data-connector"),
	@JsonProperty("cloud-file-connector")
	cloudFileConnector("cloud-file-connector"),
	@JsonProperty("legacy-connector")
	legacyConnector("legacy-connector"),
	@JsonProperty("odbc-oauth-connector")
	odbcOauthConnector("odbc-oauth-connector");

	private String	m_commandArgString;

	ConnectorType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the ConnectorType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the ConnectorType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a ConnectorType
	 * 
	 * @return The ConnectorType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a ConnectorType
	 */
	@JsonCreator
	public static ConnectorType forValue(String strValue)
	{
		for (ConnectorType val : ConnectorType.values())
		{
			// This is an exact, case-sensitive match. Null throws NullPointerException here, and
			// "Invalid" or an empty string falls through to the RuntimeException.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized ConnectorType value '" + strValue + "'");
	}
}
