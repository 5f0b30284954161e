/*
 * Collects validation errors as field-name and message pairs in one list that only grows, by
 * single or bulk appends. toString renders the whole object as JSON through the shared stringify
 * helper.
 */
package com.elverel.features.shared;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.features.client.JacksonParsingUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeatureValidationResults {
	private final List<FeatureValidationError> m_errors = new ArrayList<>();

	public void addError(FeatureValidationError ve) {
		m_errors.add(ve);
	}
	
	/**
	 * Returns the internal list itself, so changes a caller makes to it change these results.
	 */
	public List<FeatureValidationError> getErrors() {
		return m_errors;
	}

	public int countErrors() {
		return m_errors.size();
	}

	/**
	 * Appends in the collection's iteration order and keeps duplicates.
	 */
	public void addErrors(Collection<FeatureValidationError> errors) {
		m_errors.addAll(errors);
	}

	public static class FeatureValidationError {
		private final String m_errorField;
		private final String m_errorDetails;

		public FeatureValidationError(String fieldName, String details) {
			m_errorField=fieldName;
			m_errorDetails=details;
		}

		public String getErrorField() { return m_errorField; }

		public String getErrorDetails() {
			return m_errorDetails;
		}
	}
	
	@Override
	public String toString() {
		try {
			return JacksonParsingUtility.stringify(this);
		} catch (JsonProcessingException e) {
			
			// When JSON serialization fails, its message is returned in place of the JSON text.
			return e.getLocalizedMessage();
		}
	}	
	
}
