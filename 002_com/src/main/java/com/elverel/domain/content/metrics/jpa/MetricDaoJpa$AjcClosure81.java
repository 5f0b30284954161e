/*
 * Replays queryForSingleResult_aroundBody80 with two MetricDaoJpa references, a String, an Object
 * array and a JoinPoint from state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure81 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure81(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Five state slots, 0 to 4, are read in order, and run's argument goes unused.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForSingleResult_aroundBody80(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[1],
			((java.lang.String) state[2]), (java.lang.Object[]) state[3],
			(JoinPoint) state[4]);
	}

}
