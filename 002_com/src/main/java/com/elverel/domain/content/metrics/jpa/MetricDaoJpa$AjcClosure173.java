/*
 * Replays deleteById_aroundBody172 from its stored target, id and JoinPoint, boxing the boolean it
 * returns.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure173 extends AroundClosure {

	public MetricDaoJpa$AjcClosure173(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Boxing is needed because run returns Object, so a false result comes back as a Boolean
		// holding false.
		Object[] state = this.state, args2 = args;
		return Conversions.booleanObject(
			MetricDaoJpa.deleteById_aroundBody172(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				Conversions.intValue(state[1]),
				(JoinPoint) state[2]
			)
		);
	}

}
