/*
 * Resumes getMetricLuidsForSite_aroundBody12 for around advice; the body takes two MetricDaoJpa
 * references, an int, a String, another int and a JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure13 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// All six values come from state: slots 0 and 1 are both cast to MetricDaoJpa, slots 2 and
		// 4 are unboxed to int, slot 3 is cast to String and slot 5 is the JoinPoint.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getMetricLuidsForSite_aroundBody12(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[1],
			Conversions.intValue(state[2]),
			(java.lang.String) state[3],
			Conversions.intValue(state[4]),
			(JoinPoint) state[5]
		);
	}

}
