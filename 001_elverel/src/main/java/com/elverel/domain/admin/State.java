/*
 * Severity levels coded 1 to 3, also derivable from free space.
 */
package com.elverel.domain.admin;

public enum State
{
	NORMAL(1),
	WARNING(2),
	CRITICAL(3);

	private final int m_val;

	private State(int val)
	{
		m_val = val;
	}

	public int getValue()
	{
		return m_val;
	}

	public static State fromValue(int val)
	{
		switch (val) {
		case 1: return NORMAL;
		case 2: return WARNING;
		case 3: return CRITICAL;
		}
		return null;
	}

	/**
	 * Checks critical first and both bounds are inclusive: with warning 20 and critical 10, 10
	 * gives CRITICAL, 15 gives WARNING, 25 gives NORMAL.
	 */
	public static State fromPercentFreeSpace(double percent, double warningLevel, double criticalLevel) {
		if (percent <= criticalLevel)
			return CRITICAL;
		else if (percent <= warningLevel)
			return WARNING;

		return NORMAL;
	}
}
