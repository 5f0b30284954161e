/*
 * Lets around advice resume getMetricLuidsForSite_aroundBody62, the form taking an int, a String
 * and a second int from state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure63 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure63(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from run's slot 0; slots 1 and 3 are unboxed to int around the String
		// in slot 2, and slot 4 is the JoinPoint.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getMetricLuidsForSite_aroundBody62(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(java.lang.String) state[2],
			Conversions.intValue(state[3]),
			(JoinPoint) state[4]
		);
	}

}
