/*
 * Continues getMetricLuidsForSite_aroundBody58, the single-int form, for around advice, using a
 * site id held in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure59 extends AroundClosure {

	public MetricDaoJpa$AjcClosure59(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0, the int from state slot 1 through
		// Conversions.intValue and the JoinPoint from slot 2.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getMetricLuidsForSite_aroundBody58(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(JoinPoint) state[2]
		);
	}

}
