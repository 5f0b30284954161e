/*
 * Replays lockMetricWithoutBlocking_aroundBody6 with the stored int and two Strings; the call
 * returns nothing.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure7 extends AroundClosure {

	public MetricDaoJpa$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target, the int and both Strings come from state slots 0 to 3, and run's array is
		// ignored.
		Object[] state = this.state, args2 = args;
		MetricDaoJpa.lockMetricWithoutBlocking_aroundBody6(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(java.lang.String) state[2],
			(java.lang.String) state[3],
			(JoinPoint) state[4]
		);
		// The body is void, so run reports completion by returning null.
		return null;
	}

}
