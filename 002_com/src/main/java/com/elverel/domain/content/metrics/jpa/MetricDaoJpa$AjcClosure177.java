/*
 * Replays findByIds_aroundBody176, passing the captured target, Collection and JoinPoint straight
 * through run.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure177 extends AroundClosure {

	public MetricDaoJpa$AjcClosure177(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The raw Collection is passed on without element checks, and run's array is not read.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findByIds_aroundBody176(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(java.util.Collection) state[1], (JoinPoint) state[2]
		);
	}

}
