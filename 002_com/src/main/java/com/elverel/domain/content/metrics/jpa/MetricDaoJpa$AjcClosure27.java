/*
 * Lets around advice resume getMetricsForSiteIdAndConnectedViewName_aroundBody26 with a site id
 * and a String held in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure27 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure27(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from run's slot 0; state slot 1 is unboxed to int, slot 2 is cast to
		// String and slot 3 is the JoinPoint.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getMetricsForSiteIdAndConnectedViewName_aroundBody26(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(java.lang.String) state[2],
			(JoinPoint) state[3]
		);
	}

}
