package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum DataSourceOrder
{
	@JsonProperty("dso-alphabetic")
	dsoAlphabetic("dso-alphabetic"),
	@JsonProperty("dso-ordinal")
	dsoOrdinal("dso-ordinal");

	private String	m_commandArgString;

	DataSourceOrder(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the DataSourceOrder in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the DataSourceOrder for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a DataSourceOrder
	 * 
	 * @return The DataSourceOrder for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a DataSourceOrder
	 */
	@JsonCreator
	public static DataSourceOrder forValue(String strValue)
	{
		for (DataSourceOrder val : DataSourceOrder.values())
		{
			// Null throws NullPointerException here, and "alphabetic" without the "dso-" prefix is
			// rejected.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized DataSourceOrder value '" + strValue + "'");
	}
}
