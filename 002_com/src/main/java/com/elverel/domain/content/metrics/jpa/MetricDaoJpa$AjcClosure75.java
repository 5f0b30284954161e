/*
 * Continues findByProjectIds_aroundBody74 for around advice, passing an int, a Collection and two
 * further ints from state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure75 extends AroundClosure {

	public MetricDaoJpa$AjcClosure75(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0; the int in slot 1 precedes the Collection in slot
		// 2, then come ints in slots 3 and 4 and the JoinPoint in slot 5.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findByProjectIds_aroundBody74(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(java.util.Collection) state[2],
			Conversions.intValue(state[3]),
			Conversions.intValue(state[4]),
			(JoinPoint) state[5]);
	}

}
