package com.elverel.domain.content.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error codes specific to the content domain.
 */
public enum ContentErrorCode implements IErrorCode
{
	/** Thrown when trying to get content of a non-container object e.g. calling project.getWorkbooks() */
	NOT_A_CONTAINER(170000),
	/** Thrown when a customer tries to use a custom identity provider, but it is not set up */
	CUSTOM_OAUTH_NOT_CONFIGURED(170001),
	/** Thrown when the content type passed to share content in the content API is not supported */
	SHARE_CONTENT_TYPE_INVALID(170002),
	/** Thrown when the recipients parameter in the ShareContent message is empty */
	SHARE_CONTENT_RECIPIENT_EMPTY(170003),
	/** Thrown when the message parameter in the ShareContent is too long */
	SHARE_CONTENT_MESSAGE_TOO_LONG(170004),
	/** Thrown when content type specified in a API call is invalid */
	INVALID_CONTENT_TYPE(170005),

	/** Thrown when something goes wrong with oauth  and we don't know what it is */
	OAUTH_FAILURE(170006);

	/** The numeric error code identifying this type of exception */
	private int m_errorCode;

	/**
	 * Enumeration constructor.
	 *
	 * @param errorCode The error code identifying this type of exception.
	 */
	private ContentErrorCode(int errorCode)
	{
		// Codes run 170000 to 170006 in declaration order. getErrorCode exposes only this number,
		// so a new constant needs a value no other constant uses, or the two could not be told
		// apart by code.
		m_errorCode = errorCode;
	}

	/**
	 * @see com.elverel.domain.exceptions.IErrorCode#getErrorCode()
	 */
	@Override
	public int getErrorCode()
	{
		return m_errorCode;
	}
}
