/*
 * Reports flow parameters that could not be found, using two separate collections: one of numeric
 * ids and one of string identifiers. The error code goes to the parent, and both collections are
 * kept as given for the handler to read back.
 */
package com.elverel.domain.content.flows.parameters.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.NotFoundException;

import java.util.Collection;

/**
 * Exception for when some flow parameters can't be found.
 */
public class FlowParametersNotFoundException extends NotFoundException {
	private final Collection<Integer> m_notFoundParameterIds;
	private final Collection<String> m_notFoundParameterLuids;

	public FlowParametersNotFoundException(final IErrorCode error,
	                                       final Collection<Integer> notFoundParameterIds,
	                                       final Collection<String> notFoundParameterLuids) {
		super(error);

   		// Either collection may be null or empty. The constructor stores both references without
   		// checking or copying them.
   		m_notFoundParameterIds = notFoundParameterIds;
		m_notFoundParameterLuids = notFoundParameterLuids;
	}

	public Collection<Integer> getNotFoundParameterIds() {
		return m_notFoundParameterIds;
	}

	public Collection<String> getNotFoundParameterLuids() {
		return m_notFoundParameterLuids;
	}
}
