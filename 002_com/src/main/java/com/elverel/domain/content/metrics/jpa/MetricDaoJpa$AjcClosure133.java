/*
 * Replays queryForSingleResult_aroundBody132 from the target, String, Object array and JoinPoint
 * held in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure133 extends AroundClosure {

	public MetricDaoJpa$AjcClosure133(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run's own argument array is never read here, so proceeding with new arguments has no
		// effect on this call.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForSingleResult_aroundBody132(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			((java.lang.String) state[1]), (java.lang.Object[]) state[2],
			(JoinPoint) state[3]
		);
	}

}
