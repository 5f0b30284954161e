/*
 * Replays queryForMultipleResultsPaged_aroundBody148 from six captured values, the target
 * included.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure149 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure149(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The slot order is 0 target, 1 and 2 Integers, 3 String, 4 Object array, 5 JoinPoint;
		// run's array is ignored.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForMultipleResultsPaged_aroundBody148(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			((java.lang.Integer) state[1]), ((java.lang.Integer) state[2]),
			(java.lang.String) state[3], (java.lang.Object[]) state[4],
			(JoinPoint) state[5]);
	}

}
