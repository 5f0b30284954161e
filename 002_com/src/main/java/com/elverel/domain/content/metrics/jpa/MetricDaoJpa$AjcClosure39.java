/*
 * Continues getParentIdsForStaleMetrics_aroundBody38 for around advice, passing a
 * MetricParent.Type, an int and a Date stored in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure39 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure39(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Only the receiver comes from run's array; slot 1 is the MetricParent.Type, slot 2 an int
		// and slot 3 the Date.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getParentIdsForStaleMetrics_aroundBody38(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(com.elverel.domain.content.metrics.MetricParent.Type) state[1],
			Conversions.intValue(state[2]), (java.util.Date) state[3],
			(JoinPoint) state[4]);
	}

}
