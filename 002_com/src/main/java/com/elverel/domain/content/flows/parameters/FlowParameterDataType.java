/*
 * Maps flow parameter data types to stored integer codes and to the lowercase type names used for
 * prep parameters.
 */
package com.elverel.domain.content.flows.parameters;

/**
 * Enum representing the data type of a flow parameter
 */
public enum FlowParameterDataType {
	STRING(0),
	INTEGER(1),
	REAL(2),
	DATE(3),
	DATETIME(4),
	BOOLEAN(5);

	private final int m_value;

	FlowParameterDataType(int value) {
		this.m_value = value;
	}

	public int value() {
		return m_value;
	}

	/**
	 * Scans every constant for a matching code; an unknown code such as 6 throws
	 * IllegalArgumentException.
	 */
	public static FlowParameterDataType fromValue(int s) {
		for (FlowParameterDataType dataType : FlowParameterDataType.values()) {
			if (dataType.value() == s) {
				return dataType;
			}
		}
		throw new IllegalArgumentException("Invalid flow parameter data type value " + s);
	}

	public String toPrepParameterType() {
		// Returns the lowercase constant name, so DATETIME becomes "datetime".
		return FlowParameterDataType.fromValue(m_value).name().toLowerCase();
	}

	public static FlowParameterDataType fromPrepParameterType(String s) {
		// Upper-cases the input, so "Real" maps to REAL; an unknown name throws
		// IllegalArgumentException.
		return FlowParameterDataType.valueOf(s.toUpperCase());
	}
}
