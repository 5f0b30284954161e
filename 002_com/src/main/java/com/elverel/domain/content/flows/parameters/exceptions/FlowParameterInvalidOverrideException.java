/*
 * Carries the error code, the message and the strings that name the rejected parameters of a flow
 * parameter override request, so a handler can report which entries were invalid.
 */
package com.elverel.domain.content.flows.parameters.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.Collection;

/**
 * Exception for flow parameter override requests where some parameters are invalid.
 */
public class FlowParameterInvalidOverrideException extends InvalidParameterException {
	/**
	 * Holds the same collection the caller passed in, without a copy, so later changes the caller
	 * makes to it show through getInvalidParameterNames.
	 */
	private final Collection<String> m_invalidParameters;

	public FlowParameterInvalidOverrideException(final IErrorCode error, final String message, final Collection<String> invalidParameterIds) {
		super(error,message);

   		m_invalidParameters = invalidParameterIds;
	}

	public Collection<String> getInvalidParameterNames() {
		return m_invalidParameters;
	}
}
