/*
 * Continues findIdsByViewIds_aroundBody66 for around advice with a Collection followed by two ints
 * held in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure67 extends AroundClosure {

	public MetricDaoJpa$AjcClosure67(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The Collection comes first, in slot 1, ahead of the two ints in slots 2 and 3; only the
		// receiver is taken from run's array.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsByViewIds_aroundBody66(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(java.util.Collection) state[1],
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]);
	}

}
