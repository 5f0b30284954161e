/*
 * Replays getMetricLuidsForSite_aroundBody64 from five values captured at construction, the target
 * included.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure65 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure65(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The state order is target, int, String, int, JoinPoint; run's argument array is unused.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getMetricLuidsForSite_aroundBody64(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(java.lang.String) state[2],
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]
		);
	}

}
