/*
 * Replays updateMetricWithSuccessfulRefresh_aroundBody48 with the stored arguments and returns its
 * int as an Integer.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure49 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure49(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Every input comes from state slots 0 to 4, and a body result of 0 is returned as Integer
		// 0, not null.
		Object[] state = this.state, args2 = args;
		return Conversions.intObject(
			MetricDaoJpa.updateMetricWithSuccessfulRefresh_aroundBody48(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(java.util.Date) state[3],
				(JoinPoint) state[4]
			)
		);
	}

}
