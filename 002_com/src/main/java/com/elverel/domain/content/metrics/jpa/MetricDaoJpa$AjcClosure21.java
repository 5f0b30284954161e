/*
 * Replays findMetricsPaged_aroundBody20 from four captured values: the target, two ints and the
 * JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure21 extends AroundClosure {

	public MetricDaoJpa$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run ignores its argument array, so the stored values alone shape the call.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findMetricsPaged_aroundBody20(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			(JoinPoint) state[3]
		);
	}

}
