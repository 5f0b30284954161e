/*
 * Replays findMatchByFields_aroundBody156 with the stored target, Object[][] and JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure157 extends AroundClosure {

	public MetricDaoJpa$AjcClosure157(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// All three values come from state slots 0 to 2; run's argument is unused.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findMatchByFields_aroundBody156(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(java.lang.Object[][]) state[1], (JoinPoint) state[2]);
	}

}
