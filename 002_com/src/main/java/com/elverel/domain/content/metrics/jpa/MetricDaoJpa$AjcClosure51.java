/*
 * Continues setSuspendedState_aroundBody50 for around advice, passing two ints and an
 * IMetric.SuspendState from state and boxing the int result.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure51 extends AroundClosure {

	public MetricDaoJpa$AjcClosure51(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0; slots 1 and 2 are unboxed to int, slot 3 is cast
		// to IMetric.SuspendState and slot 4 is the JoinPoint, and intObject turns a result of 1
		// into Integer 1.
		Object[] state = this.state, args2 = args;
		return Conversions.intObject(
			MetricDaoJpa.setSuspendedState_aroundBody50(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(com.elverel.domain.content.metrics.IMetric.SuspendState) state[3],
				(JoinPoint) state[4]
			)
		);
	}

}
