/*
 * Continues deleteById_aroundBody170 for around advice and returns its boolean outcome wrapped as
 * an Object.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure171 extends AroundClosure {

	public MetricDaoJpa$AjcClosure171(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Conversions.booleanObject boxes the primitive, so a true result reaches the advice as a
		// Boolean holding true; the target is run's slot 0.
		Object[] state = this.state, args2 = args;
		return Conversions.booleanObject(
			MetricDaoJpa.deleteById_aroundBody170(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				Conversions.intValue(state[1]),
				(JoinPoint) state[2]
			)
		);
	}

}
