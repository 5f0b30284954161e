/*
 * Replays findIdsBySitePaged_aroundBody120 with a target, three int values and a JoinPoint
 * captured in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure121 extends AroundClosure {

	public MetricDaoJpa$AjcClosure121(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Conversions.intValue turns each boxed slot into a primitive int before the call, so a
		// stored Integer 25 arrives as 25.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsBySitePaged_aroundBody120(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}

}
