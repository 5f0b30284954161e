/*
 * Resumes findBySiteIdAndIds_aroundBody104 with a site id, a Collection of ids and the JoinPoint
 * stored at construction.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure105 extends AroundClosure {

	public MetricDaoJpa$AjcClosure105(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Ignores run's array: the receiver and all arguments come from state, whose slots must be
		// in this order: target, int, Collection, JoinPoint.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findBySiteIdAndIds_aroundBody104(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(java.util.Collection) state[2],
			(JoinPoint) state[3]
		);
	}

}
