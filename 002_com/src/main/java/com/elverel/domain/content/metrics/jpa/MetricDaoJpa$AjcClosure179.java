/*
 * Continues getAllCount_aroundBody178, which takes no arguments besides the target, and boxes its
 * long result.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure179 extends AroundClosure {

	public MetricDaoJpa$AjcClosure179(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// State slot 0 is never read here: the target comes from run's array, and only the
		// JoinPoint at slot 1 is taken from state.
		Object[] state = this.state, args2 = args;
		return Conversions.longObject(MetricDaoJpa.getAllCount_aroundBody178(
			(MetricDaoJpa) args2[0], (JoinPoint) state[1])
		);
	}

}
