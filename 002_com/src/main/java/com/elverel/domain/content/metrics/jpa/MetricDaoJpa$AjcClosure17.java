/*
 * Replays getOrphanMetricsForSiteId_aroundBody16 with the target, site id and JoinPoint captured
 * in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure17 extends AroundClosure {

	public MetricDaoJpa$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Conversions.intValue converts the boxed site id in slot 1; run's array argument is
		// ignored.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getOrphanMetricsForSiteId_aroundBody16(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(JoinPoint) state[2]
		);
	}

}
