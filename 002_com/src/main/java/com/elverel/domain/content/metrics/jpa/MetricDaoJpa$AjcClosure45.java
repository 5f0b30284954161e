/*
 * Replays updateScheduledMetrics_aroundBody44 from captured state and hands back its int result
 * boxed.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure45 extends AroundClosure {

	public MetricDaoJpa$AjcClosure45(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The state order is target, int, MetricParent, Date, JoinPoint; run's array is unused,
		// and intObject boxes the return value so that run can yield an Object.
		Object[] state = this.state, args2 = args;
		return Conversions.intObject(
			MetricDaoJpa.updateScheduledMetrics_aroundBody44(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				Conversions.intValue(state[1]),
				(com.elverel.domain.content.metrics.MetricParent) state[2],
				(java.util.Date) state[3],
				(JoinPoint) state[4]
			)
		);
	}

}
