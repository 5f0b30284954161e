/*
 * Lets around advice resume fetchStructureInfo_aroundBody0 through run, as an AspectJ
 * AroundClosure that holds the call's arguments.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure1 extends AroundClosure {

	public MetricDaoJpa$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's own array, while the Set and the JoinPoint come from the
		// state captured at construction.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.fetchStructureInfo_aroundBody0(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			(java.util.Set) state[1],
			(JoinPoint) state[2]
		);
	}

}
