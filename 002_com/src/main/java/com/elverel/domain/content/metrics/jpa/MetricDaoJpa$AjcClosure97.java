/*
 * Replays findBySiteIdAndLuid_aroundBody96 with the stored target, int, UUID and JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure97 extends AroundClosure {

	public MetricDaoJpa$AjcClosure97(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Every value comes from state, and a non-UUID object in slot 2 fails the cast before the
		// body is reached.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findBySiteIdAndLuid_aroundBody96(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(java.util.UUID) state[2],
			(JoinPoint) state[3]
		);
	}

}
