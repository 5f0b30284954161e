/*
 * Continues findMatchByFields_aroundBody154, passing a two-dimensional Object array kept in this
 * closure's state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure155 extends AroundClosure {

	public MetricDaoJpa$AjcClosure155(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// State slot 1 must hold an Object[][]; any other array shape fails the cast before the
		// body runs.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findMatchByFields_aroundBody154(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(java.lang.Object[][]) state[1], (JoinPoint) state[2]);
	}

}
