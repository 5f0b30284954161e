/*
 * Lets around advice resume findMetricsPaged_aroundBody18 with two int values held in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure19 extends AroundClosure {

	public MetricDaoJpa$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver is run's slot 0; state slots 1 and 2 are unboxed in that order, so their
		// positions decide which parameter each one feeds.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findMetricsPaged_aroundBody18(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			(JoinPoint) state[3]
		);
	}

}
