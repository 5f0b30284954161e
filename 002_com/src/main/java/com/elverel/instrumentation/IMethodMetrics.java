package com.elverel.instrumentation;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * The metrics kept for one instrumented method.
 */
interface IMethodMetrics {
	/**
	 * Runs the invocation and records it.
	 */
	Object instrumentInvocation(ProceedingJoinPoint joinPoint) throws Throwable;

	/**
	 * Publishes these metrics over JMX.
	 */
	void registerJmx();
}
