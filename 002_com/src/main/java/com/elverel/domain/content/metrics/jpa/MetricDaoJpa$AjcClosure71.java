/*
 * Lets around advice resume findIdsByProjectIds_aroundBody70 with a Collection and two ints
 * captured in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure71 extends AroundClosure {

	public MetricDaoJpa$AjcClosure71(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0; slot 1 is the Collection, slots 2 and 3 are
		// unboxed ints and slot 4 is the JoinPoint.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsByProjectIds_aroundBody70(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(java.util.Collection) state[1],
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]);
	}

}
