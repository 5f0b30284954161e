/*
 * Lets around advice continue persist_aroundBody158 for the Metric entity held in state, reporting
 * back with no value.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure159 extends AroundClosure {

	public MetricDaoJpa$AjcClosure159(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The target comes from run's slot 0 and the Metric from state slot 1.
		Object[] state = this.state, args2 = args;
		MetricDaoJpa.persist_aroundBody158(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(com.elverel.domain.content.metrics.entity.Metric) state[1],
			(JoinPoint) state[2]
		);
		// The body returns nothing, yet run must yield an Object, so null is returned.
		return null;
	}

}
