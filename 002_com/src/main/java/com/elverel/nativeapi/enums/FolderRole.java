package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum FolderRole
{
	@JsonProperty("dimensions")
	dimensions("dimensions"),
	/**
	 * This string is singular while "dimensions" and "groups" are plural, so forValue rejects
	 * "measures".
	 */
	@JsonProperty("measure")
	measure("measure"),
	@JsonProperty("groups")
	groups("groups"),
	@JsonProperty("parameters")
	parameters("parameters"),
	@JsonProperty("common")
	common("common");

	private String	m_commandArgString;

	FolderRole(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the FolderRole in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the FolderRole for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a FolderRole
	 * 
	 * @return The FolderRole for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a FolderRole
	 */
	@JsonCreator
	public static FolderRole forValue(String strValue)
	{
		for (FolderRole val : FolderRole.values())
		{
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized FolderRole value '" + strValue + "'");
	}
}
