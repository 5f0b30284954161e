package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum DimensionType
{
	@JsonProperty("regular-dimension")
	regularDimension("regular-dimension"),
	@JsonProperty("measure-dimension")
	measureDimension("measure-dimension"),
	@JsonProperty("time-dimension")
	timeDimension("time-dimension");

	private String	m_commandArgString;

	DimensionType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the DimensionType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the DimensionType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a DimensionType
	 * 
	 * @return The DimensionType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a DimensionType
	 */
	@JsonCreator
	public static DimensionType forValue(String strValue)
	{
		for (DimensionType val : DimensionType.values())
		{
			// "regular" alone does not match "regular-dimension", and null throws
			// NullPointerException here.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized DimensionType value '" + strValue + "'");
	}
}
