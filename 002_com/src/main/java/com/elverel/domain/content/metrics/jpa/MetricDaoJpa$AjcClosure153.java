/*
 * Replays queryForCount_aroundBody152 using only the target, String, Object array and JoinPoint
 * kept in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure153 extends AroundClosure {

	public MetricDaoJpa$AjcClosure153(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Proceeding with a new argument array has no effect here, since args2 is never read.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForCount_aroundBody152(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			((java.lang.String) state[1]), (java.lang.Object[]) state[2],
			(JoinPoint) state[3]);
	}

}
