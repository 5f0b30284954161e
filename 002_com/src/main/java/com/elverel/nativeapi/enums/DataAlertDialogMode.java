package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum DataAlertDialogMode
{
	@JsonProperty("create")
	create("create"),
	@JsonProperty("edit")
	edit("edit"),
	@JsonProperty("background")
	background("background");

	private String	m_commandArgString;

	DataAlertDialogMode(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the DataAlertDialogMode in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the DataAlertDialogMode for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a DataAlertDialogMode
	 * 
	 * @return The DataAlertDialogMode for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a DataAlertDialogMode
	 */
	@JsonCreator
	public static DataAlertDialogMode forValue(String strValue)
	{
		for (DataAlertDialogMode val : DataAlertDialogMode.values())
		{
			// The match is exact and case-sensitive. A null strValue fails here with
			// NullPointerException rather than the RuntimeException.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized DataAlertDialogMode value '" + strValue + "'");
	}
}
