/*
 * Lets around advice proceed into getExistingResourceIds_aroundBody106, passing a site id and a
 * Collection kept in this closure's state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure107 extends AroundClosure {

	public MetricDaoJpa$AjcClosure107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Slot 0 of run's array is cast to MetricDaoJpa, so any other object there throws
		// ClassCastException before the body runs.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getExistingResourceIds_aroundBody106(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(java.util.Collection) state[2],
			(JoinPoint) state[3]
		);
	}

}
