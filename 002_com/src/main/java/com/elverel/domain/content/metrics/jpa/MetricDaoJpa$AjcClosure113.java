/*
 * Replays getCountBySiteId_aroundBody112 from captured state and boxes the long it returns so that
 * run can yield an Object.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure113 extends AroundClosure {

	public MetricDaoJpa$AjcClosure113(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Three state slots are read (target, site id, JoinPoint), and run's argument array plays
		// no part.
		Object[] state = this.state, args2 = args;
		return Conversions.longObject(
			MetricDaoJpa.getCountBySiteId_aroundBody112(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				Conversions.intValue(state[1]),
				(JoinPoint) state[2]
			)
		);
	}

}
