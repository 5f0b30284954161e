package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum FieldType
{
	@JsonProperty("quantitative")
	quantitative("quantitative"),
	@JsonProperty("ordinal")
	ordinal("ordinal"),
	@JsonProperty("nominal")
	nominal("nominal"),
	@JsonProperty("unknown")
	unknown("unknown");

	private String	m_commandArgString;

	FieldType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the FieldType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the FieldType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a FieldType
	 * 
	 * @return The FieldType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a FieldType
	 */
	@JsonCreator
	public static FieldType forValue(String strValue)
	{
		for (FieldType val : FieldType.values())
		{
			// The match is exact and case-sensitive; null input throws NullPointerException from
			// this call.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized FieldType value '" + strValue + "'");
	}
}
