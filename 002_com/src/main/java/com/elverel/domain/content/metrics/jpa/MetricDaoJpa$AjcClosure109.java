/*
 * Replays getExistingResourceIds_aroundBody108 through run, using only the values frozen in its
 * state array.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure109 extends AroundClosure {

	public MetricDaoJpa$AjcClosure109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Slot 1 is unboxed with Conversions.intValue, so it must hold a Number; slot 2 is passed
		// on as a raw Collection.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getExistingResourceIds_aroundBody108(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(java.util.Collection) state[2],
			(JoinPoint) state[3]
		);
	}

}
