/*
 * Continues getCountBySiteIdAndParent_aroundBody8 for around advice, passing a site id and a
 * MetricParent from state and boxing its long count.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure9 extends AroundClosure {

	public MetricDaoJpa$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0; slot 1 is unboxed to int, slot 2 is cast to
		// MetricParent and slot 3 is the JoinPoint, and longObject lets run return the count as an
		// Object.
		Object[] state = this.state, args2 = args;
		return Conversions.longObject(
			MetricDaoJpa.getCountBySiteIdAndParent_aroundBody8(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				Conversions.intValue(state[1]),
				(com.elverel.domain.content.metrics.MetricParent) state[2],
				(JoinPoint) state[3]
			)
		);
	}

}
