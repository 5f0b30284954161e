package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum FieldOrderType
{
	@JsonProperty("datasource-order")
	datasourceOrder("datasource-order"),
	/**
	 * The wire strings are not uniform: "alpha-per-table" but "alphabetical-order". forValue
	 * accepts only the exact spelling of each.
	 */
	@JsonProperty("alpha-per-table")
	alphaPerTable("alpha-per-table"),
	@JsonProperty("alphabetical-order")
	alphabeticalOrder("alphabetical-order"),
	@JsonProperty("custom-order")
	customOrder("custom-order");

	private String	m_commandArgString;

	FieldOrderType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the FieldOrderType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the FieldOrderType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a FieldOrderType
	 * 
	 * @return The FieldOrderType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a FieldOrderType
	 */
	@JsonCreator
	public static FieldOrderType forValue(String strValue)
	{
		for (FieldOrderType val : FieldOrderType.values())
		{
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized FieldOrderType value '" + strValue + "'");
	}
}
