/*
 * Continues findById_aroundBody126, the variant that also takes a JPA LockModeType, for around
 * advice.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure127 extends AroundClosure {

	public MetricDaoJpa$AjcClosure127(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The LockModeType in state slot 2 is passed on without checks; the receiver is cast from
		// run's slot 0.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findById_aroundBody126(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(javax.persistence.LockModeType) state[2],
			(JoinPoint) state[3]
		);
	}

}
