/*
 * Continues areCustomizedViewsUnusedByMetrics_aroundBody30 for around advice and returns its
 * boolean answer boxed as an Object.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure31 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure31(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from run's slot 0, the int from state slot 1 and the List from slot 2;
		// booleanObject wraps the primitive so that run can return it.
		Object[] state = this.state, args2 = args;
		return Conversions.booleanObject(
			MetricDaoJpa.areCustomizedViewsUnusedByMetrics_aroundBody30(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				Conversions.intValue(state[1]),
				(java.util.List) state[2],
				(JoinPoint) state[3]
			)
		);
	}

}
