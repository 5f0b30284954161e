package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum FieldRole
{
	@JsonProperty("dimension")
	dimension("dimension"),
	@JsonProperty("measure")
	measure("measure"),
	@JsonProperty("unknown")
	unknown("unknown");

	private String	m_commandArgString;

	FieldRole(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the FieldRole in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the FieldRole for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a FieldRole
	 * 
	 * @return The FieldRole for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a FieldRole
	 */
	@JsonCreator
	public static FieldRole forValue(String strValue)
	{
		for (FieldRole val : FieldRole.values())
		{
			// Null throws NullPointerException here, and "Measure" is rejected because matching is
			// case-sensitive.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized FieldRole value '" + strValue + "'");
	}
}
