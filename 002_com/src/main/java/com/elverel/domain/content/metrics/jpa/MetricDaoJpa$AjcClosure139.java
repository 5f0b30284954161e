/*
 * Lets around advice resume queryForTop1Result_aroundBody138 with the String and Object array
 * stored in this closure.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure139 extends AroundClosure {

	public MetricDaoJpa$AjcClosure139(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from slot 0 of run's array; state slots 1 and 2 supply the String and
		// the Object array.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForTop1Result_aroundBody138(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			((java.lang.String) state[1]), (java.lang.Object[]) state[2],
			(JoinPoint) state[3]
		);
	}

}
