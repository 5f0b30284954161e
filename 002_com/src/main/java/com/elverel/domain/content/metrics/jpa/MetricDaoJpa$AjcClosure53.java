/*
 * Replays setSuspendedState_aroundBody52 from its captured target and arguments and returns the
 * int result boxed.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure53 extends AroundClosure {

	public MetricDaoJpa$AjcClosure53(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run's argument array is not read; the stored SuspendState in slot 3 is passed on
		// unchanged, and Conversions.intObject wraps the int result.
		Object[] state = this.state, args2 = args;
		return Conversions.intObject(
			MetricDaoJpa.setSuspendedState_aroundBody52(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(com.elverel.domain.content.metrics.IMetric.SuspendState) state[3],
				(JoinPoint) state[4]
			)
		);
	}

}
