package com.elverel.tabadmin.exceptions;

import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;

/**
 * Indicates a problem in the topology setup, or a configuration action failed to be completed.
 */
public class ConfigurationException extends RuntimeException
{
	private ServiceEnvironmentConfigurationResult m_errorCode;

	/**
	 * Constructor for ConfigurationException.
	 *
	 */
	public ConfigurationException()
	{
		// The message stays null with this constructor, so getMessage returns null here, while the
		// error code still reads UNKNOWN.
		m_errorCode = ServiceEnvironmentConfigurationResult.UNKNOWN;
	}

	/**
	 * Constructor for ConfigurationException.
	 *
	 * @param errorCode The error code indicating the cause of the exception.
	 */
	public ConfigurationException(ServiceEnvironmentConfigurationResult errorCode)
	{
		super(constructMessageWithErrorCode(errorCode, null));

		m_errorCode = errorCode;
	}

	/**
	 * Constructor for ConfigurationException.
	 *
	 * @param errorCode The error code indicating the cause of the exception.
	 * @param message   A helpful message that describes the exception.
	 */
	public ConfigurationException(ServiceEnvironmentConfigurationResult errorCode, String message)
	{
		super(constructMessageWithErrorCode(errorCode, message));

		m_errorCode = errorCode;
	}

	/**
	 * Constructor for ConfigurationException.
	 *
	 * @param errorCode The error code indicating the cause of the exception.
	 * @param message   A message that describes the exception.
	 * @param cause     The cause of the exception.
	 */
	public ConfigurationException(ServiceEnvironmentConfigurationResult errorCode, String message, Throwable cause)
	{
		super(constructMessageWithErrorCode(errorCode, message), cause);

		m_errorCode = errorCode;
	}

	/**
	 * Get the ServiceEnvironmentConfigurationResult enum, wrapping the error
	 * @return The SEC error code.
	 */
	public ServiceEnvironmentConfigurationResult getErrorCode()
	{
		return m_errorCode;
	}

	@Override
	public String getMessage()
	{
		// the message has the following format:
		//     <TextCode>:<message> (errorCode=<errorCode>)
		return super.getMessage();
	}

	/**
	 * Helper function to construct the message with the error code.
	 *
	 * @param error The error associated with the exception
	 * @param message The exception message to append to the error string
	 * @return The formatted representation of the exception
	 */
	private static String constructMessageWithErrorCode(ServiceEnvironmentConfigurationResult error, String message)
	{
		String errorCodeString = (error == null) ? " (errorCode=unknown)" : (" (errorCode=" + error.getErrorCode() + ")");

		// With no message the colon is dropped, giving "<TextCode> (errorCode=<code>)". With
		// message "disk full" the result is "<TextCode>:disk full (errorCode=<code>)".
		return message == null ? (error.getTextCode() + errorCodeString) : (error.getTextCode() + ":" + message + errorCodeString);
	}


}
