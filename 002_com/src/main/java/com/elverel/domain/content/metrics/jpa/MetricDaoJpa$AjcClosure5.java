/*
 * Lets around advice resume lockMetricWithoutBlocking_aroundBody4 with an int and two Strings held
 * in state; the call returns nothing.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure5 extends AroundClosure {

	public MetricDaoJpa$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from run's slot 0, and the two Strings come from state slots 2 and 3 in
		// that order.
		Object[] state = this.state, args2 = args;
		MetricDaoJpa.lockMetricWithoutBlocking_aroundBody4(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(java.lang.String) state[2],
			(java.lang.String) state[3],
			(JoinPoint) state[4]
		);
		// null is returned because the body is void and run must return an Object.
		return null;
	}

}
