/*
 * Lists Postgres node states, each tied to a fixed integer code from 1 to 5, and maps a code back
 * to its constant.
 */
package com.elverel.cluster.status;

public enum PostgresState {
	// @formatter:off
	ACTIVE(1), 
	PASSIVE(2), 
	NOT_AVAILABLE(3), 
	DOWN(4), 
	STATUS_NOT_AVAILABLE(5) ;
	
	// @formatter:on

	private final int m_value;

	private PostgresState(final int value) {
		this.m_value = value;
	}

	public int getValue() {
		return this.m_value;
	}

	/**
	 * A switch maps the code to its constant. Any value outside 1 to 5, such as 0, returns null,
	 * so callers must check the result.
	 */
	public static PostgresState findByValue(final int value) {
		PostgresState unit = null;
		switch (value) {
		case 1:
			unit = ACTIVE;
			break;
		case 2:
			unit = PASSIVE;
			break;
		case 3:
			unit = NOT_AVAILABLE;
			break;
		case 4:
			unit = DOWN;
			break;
		case 5:
			unit = STATUS_NOT_AVAILABLE;
			break;

		default:
			unit = null;
		}

		return unit;
	}

}
