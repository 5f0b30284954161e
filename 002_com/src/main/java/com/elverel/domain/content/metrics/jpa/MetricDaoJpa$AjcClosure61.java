/*
 * Replays getMetricLuidsForSite_aroundBody60 with the stored target, site id and JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure61 extends AroundClosure {

	public MetricDaoJpa$AjcClosure61(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run's own array is never read, so proceeding with new arguments does not change this
		// call.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getMetricLuidsForSite_aroundBody60(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(JoinPoint) state[2]
		);
	}

}
