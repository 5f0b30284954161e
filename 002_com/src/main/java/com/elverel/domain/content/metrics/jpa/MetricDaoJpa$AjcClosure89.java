/*
 * Replays getCountByProjects_aroundBody88 with the stored target and List and returns the long
 * result as an Object.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure89 extends AroundClosure {

	public MetricDaoJpa$AjcClosure89(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Three state slots are read (target, List and JoinPoint), and run's own array is never
		// used.
		Object[] state = this.state, args2 = args;
		return Conversions.longObject(
			MetricDaoJpa.getCountByProjects_aroundBody88(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				(java.util.List) state[1],
				(JoinPoint) state[2]
			)
		);
	}

}
