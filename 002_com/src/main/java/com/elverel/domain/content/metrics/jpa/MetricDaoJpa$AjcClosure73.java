/*
 * Replays findIdsByProjectIds_aroundBody72 from the target, Collection, two ints and JoinPoint in
 * state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure73 extends AroundClosure {

	public MetricDaoJpa$AjcClosure73(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run's argument array is not read, and the ints are unboxed in slot order, 2 then 3.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsByProjectIds_aroundBody72(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(java.util.Collection) state[1],
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]);
	}

}
