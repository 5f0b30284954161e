package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ExtractNumberOfRowsType
{
	@JsonProperty("extract-number-of-rows-all")
	extractNumberOfRowsAll("extract-number-of-rows-all"),
	@JsonProperty("extract-number-of-rows-top")
	extractNumberOfRowsTop("extract-number-of-rows-top"),
	@JsonProperty("extract-number-of-rows-sample")
	extractNumberOfRowsSample("extract-number-of-rows-sample");

	private String	m_commandArgString;

	ExtractNumberOfRowsType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the ExtractNumberOfRowsType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the ExtractNumberOfRowsType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a ExtractNumberOfRowsType
	 * 
	 * @return The ExtractNumberOfRowsType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a ExtractNumberOfRowsType
	 */
	@JsonCreator
	public static ExtractNumberOfRowsType forValue(String strValue)
	{
		for (ExtractNumberOfRowsType val : ExtractNumberOfRowsType.values())
		{
			// Input must carry the full "extract-number-of-rows-" prefix; "all" or "top" alone
			// reaches the throw below. Null throws NullPointerException here.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized ExtractNumberOfRowsType value '" + strValue + "'");
	}
}
