/*
 * Continues findMetricsBySiteIdPaged_aroundBody22 for around advice, passing a site id and two
 * more ints from state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure23 extends AroundClosure {

	public MetricDaoJpa$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Slots 1 to 3 are unboxed in order; only the receiver is drawn from run's array, at index
		// 0.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findMetricsBySiteIdPaged_aroundBody22(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]
		);
	}

}
