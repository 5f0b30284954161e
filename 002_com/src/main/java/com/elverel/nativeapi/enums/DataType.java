package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum DataType
{
	@JsonProperty("integer")
	integer("integer"),
	@JsonProperty("real")
	real("real"),
	@JsonProperty("cstring")
	cstring("cstring"),
	@JsonProperty("datetime")
	datetime("datetime"),
	/**
	 * The constant is named bool because boolean is a Java keyword, but it reads and writes as
	 * "boolean". forValue rejects "bool".
	 */
	@JsonProperty("boolean")
	bool("boolean"),
	@JsonProperty("date")
	date("date"),
	@JsonProperty("tuple")
	tuple("tuple"),
	@JsonProperty("spatial")
	spatial("spatial"),
	@JsonProperty("unknown")
	unknown("unknown"),
	@JsonProperty("binary")
	binary("binary"),
	@JsonProperty("time")
	time("time"),
	@JsonProperty("table")
	table("table"),
	@JsonProperty("count")
	count("count");

	private String	m_commandArgString;

	DataType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the DataType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the DataType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a DataType
	 * 
	 * @return The DataType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a DataType
	 */
	@JsonCreator
	public static DataType forValue(String strValue)
	{
		for (DataType val : DataType.values())
		{
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized DataType value '" + strValue + "'");
	}
}
