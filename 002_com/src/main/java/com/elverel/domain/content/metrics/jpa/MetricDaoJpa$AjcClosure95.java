/*
 * Continues findBySiteIdAndLuid_aroundBody94 for around advice with an int and a java.util.UUID
 * kept in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure95 extends AroundClosure {

	public MetricDaoJpa$AjcClosure95(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0; slot 1 is unboxed to int, slot 2 is cast to UUID
		// and slot 3 is the JoinPoint.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findBySiteIdAndLuid_aroundBody94(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(java.util.UUID) state[2],
			(JoinPoint) state[3]
		);
	}

}
