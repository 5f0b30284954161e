/*
 * Replays findIdsOwnedByUserIds_aroundBody92 from five stored values: target, Collection, two ints
 * and JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure93 extends AroundClosure {

	public MetricDaoJpa$AjcClosure93(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run's argument array is ignored, so the call always uses the values captured at
		// construction.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsOwnedByUserIds_aroundBody92(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(java.util.Collection) state[1],
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]);
	}

}
