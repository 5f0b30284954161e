/*
 * Replays findBySitePaged_aroundBody116 through run, depending only on the five values stored when
 * the closure was built.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure117 extends AroundClosure {

	public MetricDaoJpa$AjcClosure117(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The index layout is 0 target, 1 to 3 ints, 4 JoinPoint; run's own array is ignored.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findBySitePaged_aroundBody116(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}

}
