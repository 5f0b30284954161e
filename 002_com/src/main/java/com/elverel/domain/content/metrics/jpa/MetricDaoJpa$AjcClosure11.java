/*
 * Resumes getCountBySiteIdAndParent_aroundBody10 for around advice and hands its primitive long
 * count back as an Object.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure11 extends AroundClosure {

	public MetricDaoJpa$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run returns Object, so Conversions.longObject boxes the long: a count of 42 comes back
		// as Long 42. The target, site id and MetricParent all come from state.
		Object[] state = this.state, args2 = args;
		return Conversions.longObject(
			MetricDaoJpa.getCountBySiteIdAndParent_aroundBody10(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				Conversions.intValue(state[1]),
				(com.elverel.domain.content.metrics.MetricParent) state[2],
				(JoinPoint) state[3]
			)
		);
	}

}
