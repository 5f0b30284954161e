/*
 * Lets around advice resume findBySiteIdAndId_aroundBody98 with two int values captured in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure99 extends AroundClosure {

	public MetricDaoJpa$AjcClosure99(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0; state slots 1 and 2 are unboxed in order, so their
		// positions decide which int parameter each one fills.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findBySiteIdAndId_aroundBody98(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			(JoinPoint) state[3]
		);
	}

}
