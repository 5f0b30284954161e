/*
 * Replays findById_aroundBody124, passing the stored target, id and JoinPoint straight through
 * run.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure125 extends AroundClosure {

	public MetricDaoJpa$AjcClosure125(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Whatever the body returns is passed back to the advice unchanged, and run's own array is
		// not read.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findById_aroundBody124(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(JoinPoint) state[2]
		);
	}

}
