package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum DataProviderType
{
	@JsonProperty("datasource")
	datasource("datasource"),
	@JsonProperty("selection")
	selection("selection"),
	@JsonProperty("table")
	table("table"),
	/**
	 * The wire form is hyphenated: sqlQuery is "sql-query", and forValue rejects "sqlQuery". Null
	 * input throws NullPointerException.
	 */
	@JsonProperty("sql-query")
	sqlQuery("sql-query");

	private String	m_commandArgString;

	DataProviderType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the DataProviderType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the DataProviderType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a DataProviderType
	 * 
	 * @return The DataProviderType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a DataProviderType
	 */
	@JsonCreator
	public static DataProviderType forValue(String strValue)
	{
		for (DataProviderType val : DataProviderType.values())
		{
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized DataProviderType value '" + strValue + "'");
	}
}
