/*
 * Replays fetchStructureInfo_aroundBody2 with the target, Set and JoinPoint captured at
 * construction.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure3 extends AroundClosure {

	public MetricDaoJpa$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The Set in slot 1 is cast raw, so its element type is not checked here.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.fetchStructureInfo_aroundBody2(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			(java.util.Set) state[1],
			(JoinPoint) state[2]
		);
	}

}
