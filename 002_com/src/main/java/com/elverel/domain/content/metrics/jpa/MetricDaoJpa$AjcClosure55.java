/*
 * Lets around advice resume getSiteIdsWithMetrics_aroundBody54, which needs only a target and the
 * JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure55 extends AroundClosure {

	public MetricDaoJpa$AjcClosure55(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from run's slot 0; state slot 0 is never read, only the JoinPoint in
		// slot 1.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getSiteIdsWithMetrics_aroundBody54(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(JoinPoint) state[1]
		);
	}

}
