package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum CredentialTypePropertiesFlag
{
	@JsonProperty("none")
	none("none"),
	@JsonProperty("generic-auth-class")
	genericAuthClass("generic-auth-class"),
	@JsonProperty("provider-class")
	providerClass("provider-class"),
	@JsonProperty("data-connection-class")
	dataConnectionClass("data-connection-class"),
	@JsonProperty("custom-domain-class")
	customDomainClass("custom-domain-class");

	private String	m_commandArgString;

	CredentialTypePropertiesFlag(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the CredentialTypePropertiesFlag in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the CredentialTypePropertiesFlag for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a CredentialTypePropertiesFlag
	 * 
	 * @return The CredentialTypePropertiesFlag for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a CredentialTypePropertiesFlag
	 */
	@JsonCreator
	public static CredentialTypePropertiesFlag forValue(String strValue)
	{
		for (CredentialTypePropertiesFlag val : CredentialTypePropertiesFlag.values())
		{
			// A null argument throws NullPointerException from this call. Any unlisted or
			// differently cased string reaches the throw below.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized CredentialTypePropertiesFlag value '" + strValue + "'");
	}
}
