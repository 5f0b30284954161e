/*
 * Continues merge_aroundBody162 for around advice with the Metric entity stored in state,
 * returning whatever the body returns.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure163 extends AroundClosure {

	public MetricDaoJpa$AjcClosure163(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver is cast from run's slot 0 and the Metric from state slot 1.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.merge_aroundBody162(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(com.elverel.domain.content.metrics.entity.Metric) state[1],
			(JoinPoint) state[2]
		);
	}

}
