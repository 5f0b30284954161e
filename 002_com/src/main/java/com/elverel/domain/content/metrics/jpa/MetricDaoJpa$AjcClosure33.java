/*
 * Replays areCustomizedViewsUnusedByMetrics_aroundBody32 from the stored state and boxes its
 * boolean result.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure33 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure33(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target, int, List and JoinPoint all come from state slots 0 to 3, and a true result
		// comes back as a Boolean holding true.
		Object[] state = this.state, args2 = args;
		return Conversions.booleanObject(
			MetricDaoJpa.areCustomizedViewsUnusedByMetrics_aroundBody32(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				Conversions.intValue(state[1]),
				(java.util.List) state[2],
				(JoinPoint) state[3]
			)
		);
	}

}
