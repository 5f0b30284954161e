/*
 * Replays getParentIdsForStaleMetrics_aroundBody40 with the target, MetricParent.Type, int, Date
 * and JoinPoint captured in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure41 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure41(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run ignores its argument array, so the five stored values fully determine the call.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getParentIdsForStaleMetrics_aroundBody40(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(com.elverel.domain.content.metrics.MetricParent.Type) state[1],
			Conversions.intValue(state[2]), (java.util.Date) state[3],
			(JoinPoint) state[4]);
	}

}
