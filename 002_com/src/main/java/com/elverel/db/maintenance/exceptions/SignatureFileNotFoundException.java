/*
 * Unchecked exception that carries the name of a signature file alongside its message.
 */
package com.elverel.db.maintenance.exceptions;

public class SignatureFileNotFoundException extends RuntimeException
{
	private final String m_fileName;

	public SignatureFileNotFoundException(String fileName, String message)
	{
		super(message);
		m_fileName = fileName;
	}

	public String getFileName()
	{
		return m_fileName;
	}
}
