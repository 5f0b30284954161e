/*
 * Continues updateMetricWithSuccessfulRefresh_aroundBody46 for around advice, passing two ints and
 * a Date from state and boxing its int result.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure47 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure47(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0; the two ints are unboxed from slots 1 and 2 in
		// that order, and the Date is slot 3.
		Object[] state = this.state, args2 = args;
		return Conversions.intObject(
			MetricDaoJpa.updateMetricWithSuccessfulRefresh_aroundBody46(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(java.util.Date) state[3],
				(JoinPoint) state[4]
			)
		);
	}

}
