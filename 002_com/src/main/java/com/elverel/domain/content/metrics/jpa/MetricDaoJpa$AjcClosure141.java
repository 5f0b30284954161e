/*
 * Replays queryForTop1Result_aroundBody140 entirely from the four values captured at construction.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure141 extends AroundClosure {

	public MetricDaoJpa$AjcClosure141(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Whatever the body returns is handed back to the advice unchanged, and run's array is
		// unused.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForTop1Result_aroundBody140(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			((java.lang.String) state[1]), (java.lang.Object[]) state[2],
			(JoinPoint) state[3]
		);
	}

}
