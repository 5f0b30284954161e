/*
 * Replays persist_aroundBody160 on the Metric in its state and gives null back to the advice.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure161 extends AroundClosure {

	public MetricDaoJpa$AjcClosure161(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// All inputs come from state; run's array is not read.
		Object[] state = this.state, args2 = args;
		MetricDaoJpa.persist_aroundBody160(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(com.elverel.domain.content.metrics.entity.Metric) state[1],
			(JoinPoint) state[2]
		);
		// run always returns null once the void body completes.
		return null;
	}

}
