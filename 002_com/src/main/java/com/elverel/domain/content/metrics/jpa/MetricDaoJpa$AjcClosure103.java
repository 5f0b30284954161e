/*
 * Holds the site id and the id Collection for findBySiteIdAndIds_aroundBody102 so around advice
 * can continue the call through run.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure103 extends AroundClosure {

	public MetricDaoJpa$AjcClosure103(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver is cast from slot 0 of run's array, so the caller picks the target; state
		// slots 1 to 3 supply the rest.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findBySiteIdAndIds_aroundBody102(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			(java.util.Collection) state[2],
			(JoinPoint) state[3]
		);
	}

}
