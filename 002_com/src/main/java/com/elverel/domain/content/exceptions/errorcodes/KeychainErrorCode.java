package com.elverel.domain.content.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error codes of keychains and the OAuth flows that fill them.
 */
public enum KeychainErrorCode implements IErrorCode
{
	AMBIGUOUS_KEYCHAIN_ASSOCIATION(70000),
	GENERIC_OAUTH_CLASS_NOT_ENABLED(70001),
	INVALID_OAUTH_KEYCHAIN_TYPE(70002),
	OAUTH_ACCESS_TOKEN_FAILURE(70003),
	OAUTH_ERROR_RESPONSE(70004),
	OAUTH_NOT_ENABLED(70005),
	OAUTH_REQUEST_TOKEN_FAILURE(70006),
	SAVE_MANAGED_KEYCHAIN_FAILURE(70007);

	/** The numeric error code identifying this type of exception */
	private final int m_errorCode;

	private KeychainErrorCode(int errorCode)
	{
		m_errorCode = errorCode;
	}

	@Override
	public int getErrorCode()
	{
		return m_errorCode;
	}
}
