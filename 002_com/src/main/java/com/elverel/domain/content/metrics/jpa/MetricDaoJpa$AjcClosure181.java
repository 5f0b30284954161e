/*
 * Replays getAllCount_aroundBody180 on the stored target and returns its long count as a Long.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure181 extends AroundClosure {

	public MetricDaoJpa$AjcClosure181(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Only two state slots are used, target and JoinPoint; a total of 7 comes back as Long 7.
		Object[] state = this.state, args2 = args;
		return Conversions.longObject(MetricDaoJpa.getAllCount_aroundBody180(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(JoinPoint) state[1]
		));
	}

}
