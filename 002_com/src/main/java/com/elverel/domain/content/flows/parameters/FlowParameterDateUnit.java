package com.elverel.domain.content.flows.parameters;

/**
 * Enum representing the date or time unit of the step of a flow parameter's range domain. The
 * value is what is stored; the lower-cased name is the unit's name in the flow document.
 */
public enum FlowParameterDateUnit {
	YEAR(0),
	QUARTER(1),
	MONTH(2),
	WEEK(3),
	DAY(4),
	HOUR(5),
	MINUTE(6),
	SECOND(7);

	private final int m_value;

	FlowParameterDateUnit(int value) {
		this.m_value = value;
	}

	public int value() {
		return m_value;
	}

	/**
	 * A value that is no unit's throws IllegalArgumentException.
	 */
	public static FlowParameterDateUnit fromValue(int s) {
		for (FlowParameterDateUnit unit : FlowParameterDateUnit.values()) {
			if (unit.value() == s) {
				return unit;
			}
		}
		throw new IllegalArgumentException("Invalid flow parameter date unit value " + s);
	}
}
