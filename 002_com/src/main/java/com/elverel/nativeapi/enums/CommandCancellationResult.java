package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum CommandCancellationResult
{
	@JsonProperty("INVALID")
	INVALID("INVALID"),
	@JsonProperty("SUCCESS")
	SUCCESS("SUCCESS"),
	@JsonProperty("ALREADY_CANCELLING")
	ALREADY_CANCELLING("ALREADY_CANCELLING"),
	@JsonProperty("NOTHING_TO_CANCEL")
	NOTHING_TO_CANCEL("NOTHING_TO_CANCEL"),
	@JsonProperty("NOT_ALLOWED")
	NOT_ALLOWED("NOT_ALLOWED"),
	@JsonProperty("COULD_NOT_CANCEL")
	COULD_NOT_CANCEL("COULD_NOT_CANCEL");

	private String	m_commandArgString;

	CommandCancellationResult(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the CommandCancellationResult in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the CommandCancellationResult for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a CommandCancellationResult
	 * 
	 * @return The CommandCancellationResult for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a CommandCancellationResult
	 */
	@JsonCreator
	public static CommandCancellationResult forValue(String strValue)
	{
		for (CommandCancellationResult val : CommandCancellationResult.values())
		{
			// Comparison is case-sensitive, so "success" throws rather than mapping to SUCCESS. A
			// null argument throws NullPointerException instead of the RuntimeException below.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized CommandCancellationResult value '" + strValue + "'");
	}
}
