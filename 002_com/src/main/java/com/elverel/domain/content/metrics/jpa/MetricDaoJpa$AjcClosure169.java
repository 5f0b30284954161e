/*
 * Replays refresh_aroundBody168 on the captured Metric and returns null.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure169 extends AroundClosure {

	public MetricDaoJpa$AjcClosure169(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Every input, the target included, is read from state.
		Object[] state = this.state, args2 = args;
		MetricDaoJpa.refresh_aroundBody168(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(com.elverel.domain.content.metrics.entity.Metric) state[1],
			(JoinPoint) state[2]
		);
		// run always returns null once the body completes.
		return null;
	}

}
