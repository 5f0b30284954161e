/*
 * Replays findIdsByViewIds_aroundBody68 with its stored Collection, two ints and JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure69 extends AroundClosure {

	public MetricDaoJpa$AjcClosure69(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// All five values come from state, and each int slot must hold a Number for
		// Conversions.intValue to succeed.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsByViewIds_aroundBody68(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(java.util.Collection) state[1],
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]);
	}

}
