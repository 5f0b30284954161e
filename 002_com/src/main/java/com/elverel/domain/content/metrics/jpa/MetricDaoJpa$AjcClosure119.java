/*
 * Continues findIdsBySitePaged_aroundBody118 for around advice, taking three ints from state and
 * the target from run's array.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure119 extends AroundClosure {

	public MetricDaoJpa$AjcClosure119(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Because the target is read from run's argument, advice can proceed on a different
		// MetricDaoJpa while reusing the stored ints.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findIdsBySitePaged_aroundBody118(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}

}
