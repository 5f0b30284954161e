/*
 * Lets around advice resume updateScheduledMetrics_aroundBody42 and returns the int it produces
 * wrapped as an Integer.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure43 extends AroundClosure {

	public MetricDaoJpa$AjcClosure43(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Conversions.intObject boxes the result, so a body returning 3 gives the advice Integer
		// 3; the target is run's slot 0 and the rest comes from state slots 1 to 4.
		Object[] state = this.state, args2 = args;
		return Conversions.intObject(
			MetricDaoJpa.updateScheduledMetrics_aroundBody42(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				Conversions.intValue(state[1]),
				(com.elverel.domain.content.metrics.MetricParent) state[2],
				(java.util.Date) state[3],
				(JoinPoint) state[4]
			)
		);
	}

}
