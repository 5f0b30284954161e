/*
 * Signals that an override request left out parameters that must be supplied. The error code and
 * message go to the parent, and the list of missing parameter objects is kept for callers to read
 * back.
 */
package com.elverel.domain.content.flows.parameters.exceptions;

import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.List;

/**
 * Exception for flow parameter override requests where some of the required parameters are missing.
 */
public class MissingRequiredFlowParameterException extends InvalidParameterException {
	private final List<IFlowParameter> m_missingRequiredParameters;

	public MissingRequiredFlowParameterException(final IErrorCode error, final String message, final List<IFlowParameter> parameters) {
		super(error, message);

   		// The list is stored as passed, so its order and any duplicates are the ones the caller
   		// built.
   		m_missingRequiredParameters = parameters;
	}

	public List<IFlowParameter> getMissingRequiredParameters() {
		return m_missingRequiredParameters;
	}
}
