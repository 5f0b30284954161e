package com.elverel.instrumentation;

/**
 * JMX view of an instrumented method's metrics (domain {@code com.elverel.instrumentation}).
 */
public interface InstrumentedMethodMBean {
	String getInstrumentedName();

	long getInvocationCount();

	long getInvocationCountInOneMinute();

	long getExceptionCount();

	long getExceptionCountInOneMinute();

	double getAverageLatencyMillis();

	long getMaxLatencyMillis();

	/**
	 * Sets the named per-minute counter back to 0 once its value has been reported.
	 */
	void flushCounter(String counter);
}
