/*
 * Lets around advice resume findByIds_aroundBody174 with the Collection of ids kept in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure175 extends AroundClosure {

	public MetricDaoJpa$AjcClosure175(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state, args2 = args;
		// The receiver comes from run's slot 0, the Collection from state slot 1 and the JoinPoint
		// from slot 2.
		return MetricDaoJpa.findByIds_aroundBody174((MetricDaoJpa) args2[0],
			(java.util.Collection) state[1], (JoinPoint) state[2]
		);
	}

}
