/*
 * Replays findById_aroundBody128 with an id and a javax.persistence LockModeType captured in
 * state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure129 extends AroundClosure {

	public MetricDaoJpa$AjcClosure129(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Four state slots are read in a fixed order (target, id, LockModeType, JoinPoint); values
		// stored out of that order fail at these casts.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findById_aroundBody128(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(javax.persistence.LockModeType) state[2],
			(JoinPoint) state[3]
		);
	}

}
