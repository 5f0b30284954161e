/*
 * Replays findMetricsBySiteIdPaged_aroundBody24 through run, using only the five entries stored at
 * construction.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure25 extends AroundClosure {

	public MetricDaoJpa$AjcClosure25(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The state layout is 0 target, 1 to 3 ints, 4 JoinPoint; the array passed to run is
		// unused.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findMetricsBySiteIdPaged_aroundBody24(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]
		);
	}

}
