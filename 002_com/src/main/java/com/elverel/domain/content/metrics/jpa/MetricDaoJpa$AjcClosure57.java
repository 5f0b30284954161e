/*
 * Replays getSiteIdsWithMetrics_aroundBody56 on the target stored in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure57 extends AroundClosure {

	public MetricDaoJpa$AjcClosure57(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Just two state slots are used, target and JoinPoint, and run's array is ignored.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getSiteIdsWithMetrics_aroundBody56(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(JoinPoint) state[1]
		);
	}

}
