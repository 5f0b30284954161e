/*
 * Continues getCountBySiteId_aroundBody110 for around advice and returns its long result boxed for
 * the advice chain.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure111 extends AroundClosure {

	public MetricDaoJpa$AjcClosure111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver is run's slot 0, the site id is state slot 1 and the JoinPoint is slot 2,
		// so state needs at least three entries.
		Object[] state = this.state, args2 = args;
		return Conversions.longObject(
			MetricDaoJpa.getCountBySiteId_aroundBody110(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				Conversions.intValue(state[1]),
				(JoinPoint) state[2]
			)
		);
	}

}
