package com.elverel.cluster.status;

/**
 * The state of a cluster controller. The numbers match the endpoint enum, which is converted by
 * value.
 */
public enum ControllerState {
	ACTIVE(1),
	DOWN(2);

	private final int m_value;

	private ControllerState(final int value) {
		this.m_value = value;
	}

	public int getValue() {
		return this.m_value;
	}

	/**
	 * Returns null for a value with no state.
	 */
	public static ControllerState findByValue(final int value) {
		for (ControllerState state : values()) {
			if (state.m_value == value) {
				return state;
			}
		}
		return null;
	}
}
