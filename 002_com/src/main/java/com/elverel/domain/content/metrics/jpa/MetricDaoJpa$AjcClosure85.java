/*
 * Replays findIdsByLuids_aroundBody84 from its stored target, int, List and JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure85 extends AroundClosure {

	public MetricDaoJpa$AjcClosure85(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run ignores its argument array, and the List is passed on without any element check.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsByLuids_aroundBody84(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(java.util.List) state[2],
			(JoinPoint) state[3]
		);
	}

}
