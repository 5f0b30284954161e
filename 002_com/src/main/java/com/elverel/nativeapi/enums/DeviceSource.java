package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum DeviceSource
{
	@JsonProperty("unknown")
	unknown("unknown"),
	@JsonProperty("snapshot-srv")
	snapshotSrv("snapshot-srv"),
	@JsonProperty("url-param")
	urlParam("url-param");

	private String	m_commandArgString;

	DeviceSource(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the DeviceSource in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the DeviceSource for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a DeviceSource
	 * 
	 * @return The DeviceSource for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a DeviceSource
	 */
	@JsonCreator
	public static DeviceSource forValue(String strValue)
	{
		for (DeviceSource val : DeviceSource.values())
		{
			// This is a case-sensitive exact match, and a null strValue throws
			// NullPointerException from this call.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized DeviceSource value '" + strValue + "'");
	}
}
