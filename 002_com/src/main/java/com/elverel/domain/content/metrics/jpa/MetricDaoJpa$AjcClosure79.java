/*
 * Lets around advice resume queryForSingleResult_aroundBody78, whose body takes two MetricDaoJpa
 * references before a String and an Object array.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure79 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure79(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Both state slot 0 and slot 1 are cast to MetricDaoJpa; run's array is not read, so every
		// value is the captured one.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForSingleResult_aroundBody78(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[1],
			((java.lang.String) state[2]), (java.lang.Object[]) state[3],
			(JoinPoint) state[4]);
	}

}
