package com.elverel.domain.content.flows.parameters;

/**
 * Enum representing the allowed values for a flow parameter
 */
public enum FlowParameterDomainType {
	ALL(0),			// Allows any value for the given data type
	BINARY(1),		// Only allows true or false for boolean flow parameters
	RANGE(2),		// Allowed values delineated by minimum and maximum values
	LIST(3);		// Allowed values delineated by a discrete list

	/**
	 * value() and fromValue use these integers, not ordinal(), so reordering the constants keeps
	 * each value.
	 */
	private final int m_value;

	FlowParameterDomainType(int value) {
		this.m_value = value;
	}

	public int value() {
		return m_value;
	}

	/**
	 * Maps 0-3 back to a constant. Any other integer throws IllegalArgumentException.
	 */
	public static FlowParameterDomainType fromValue(int s) {
		for (FlowParameterDomainType domainType : FlowParameterDomainType.values()) {
			if (domainType.value() == s) {
				return domainType;
			}
		}
		throw new IllegalArgumentException("Invalid flow parameter domain type value " + s);
	}
}
