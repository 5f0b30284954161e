/*
 * Lets around advice resume findIdsOwnedByUserIds_aroundBody90 with a Collection and two ints held
 * in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure91 extends AroundClosure {

	public MetricDaoJpa$AjcClosure91(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Only the receiver comes from run's array; the Collection is slot 1, and the ints are
		// unboxed from slots 2 and 3.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsOwnedByUserIds_aroundBody90(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(java.util.Collection) state[1],
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]);
	}

}
