/*
 * Lets around advice resume existsForName_aroundBody34 with two ints and a String from state,
 * returning its boolean as an Object.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure35 extends AroundClosure {

	public MetricDaoJpa$AjcClosure35(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0; state slots 1 and 2 are unboxed in order, slot 3
		// is the String and slot 4 the JoinPoint.
		Object[] state = this.state, args2 = args;
		return Conversions.booleanObject(
			MetricDaoJpa.existsForName_aroundBody34(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(java.lang.String) state[3],
				(JoinPoint) state[4]
			)
		);
	}

}
