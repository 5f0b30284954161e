/*
 * Replays findBySiteIdAndId_aroundBody100 for around advice, reading the target, two int ids and
 * the JoinPoint from the captured state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure101 extends AroundClosure {

	public MetricDaoJpa$AjcClosure101(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Every value, receiver included, is read from state, so the array passed to run is
		// ignored; Conversions.intValue unboxes the two stored ints.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findBySiteIdAndId_aroundBody100(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			(JoinPoint) state[3]
		);
	}

}
