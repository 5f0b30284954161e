/*
 * Continues getOrphanMetricsForSiteId_aroundBody14 for around advice, using a site id stored in
 * state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure15 extends AroundClosure {

	public MetricDaoJpa$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from run's array, so advice that proceeds with another MetricDaoJpa
		// redirects the call, while the site id stays as captured.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getOrphanMetricsForSiteId_aroundBody14(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(JoinPoint) state[2]
		);
	}

}
