/*
 * Lets around advice resume findById_aroundBody122 with a single int id kept in this closure's
 * state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure123 extends AroundClosure {

	public MetricDaoJpa$AjcClosure123(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from run's slot 0, the id from state slot 1 and the JoinPoint from
		// state slot 2.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findById_aroundBody122(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(JoinPoint) state[2]
		);
	}

}
