/*
 * Replays merge_aroundBody164 from the target, Metric and JoinPoint saved at construction.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure165 extends AroundClosure {

	public MetricDaoJpa$AjcClosure165(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The body's return value goes back unchanged, and run's own array plays no part.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.merge_aroundBody164(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(com.elverel.domain.content.metrics.entity.Metric) state[1],
			(JoinPoint) state[2]
		);
	}

}
