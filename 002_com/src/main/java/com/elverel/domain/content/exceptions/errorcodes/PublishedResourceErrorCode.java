package com.elverel.domain.content.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error codes of published resources (workbook and data source files and their versions).
 */
public enum PublishedResourceErrorCode implements IErrorCode
{
	VERSION_NUMBER_NOT_VALID(90000);

	/** The numeric error code identifying this type of exception */
	private final int m_errorCode;

	private PublishedResourceErrorCode(int errorCode)
	{
		m_errorCode = errorCode;
	}

	@Override
	public int getErrorCode()
	{
		return m_errorCode;
	}
}
