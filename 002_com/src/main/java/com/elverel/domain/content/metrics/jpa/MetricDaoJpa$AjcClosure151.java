/*
 * Lets around advice resume queryForCount_aroundBody150 with the String and Object array captured
 * in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure151 extends AroundClosure {

	public MetricDaoJpa$AjcClosure151(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Only slot 0 of run's array is read, for the receiver; the String and Object array come
		// from state slots 1 and 2.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForCount_aroundBody150(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			((java.lang.String) state[1]), (java.lang.Object[]) state[2],
			(JoinPoint) state[3]);
	}

}
