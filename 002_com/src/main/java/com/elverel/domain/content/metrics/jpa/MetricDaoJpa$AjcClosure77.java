/*
 * Replays findByProjectIds_aroundBody76 using six entries stored at construction, from the target
 * to the JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure77 extends AroundClosure {

	public MetricDaoJpa$AjcClosure77(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// State must hold at least six entries, indices 0 to 5, and run's own array is not
		// consulted.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findByProjectIds_aroundBody76(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(java.util.Collection) state[2],
			Conversions.intValue(state[3]),
			Conversions.intValue(state[4]),
			(JoinPoint) state[5]);
	}

}
