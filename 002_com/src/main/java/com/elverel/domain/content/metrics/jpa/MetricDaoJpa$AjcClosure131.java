/*
 * Lets around advice continue queryForSingleResult_aroundBody130, passing a String and an Object
 * array of further values kept in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure131 extends AroundClosure {

	public MetricDaoJpa$AjcClosure131(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The Object[] in slot 2 is handed over whole as one argument; only the receiver is taken
		// from run's array.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForSingleResult_aroundBody130(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			((java.lang.String) state[1]), (java.lang.Object[]) state[2],
			(JoinPoint) state[3]
		);
	}

}
