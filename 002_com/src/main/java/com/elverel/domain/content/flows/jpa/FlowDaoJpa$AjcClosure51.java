/*
 * Lets AspectJ around advice run FlowDaoJpa.getCountByUserAndSite_aroundBody50 with two int
 * arguments held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure51 extends AroundClosure {

	public FlowDaoJpa$AjcClosure51(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target, both ints and the join point all come from state. The primitive long result
		// is wrapped by Conversions.longObject so it can be returned as Object.
		return Conversions.longObject(FlowDaoJpa
				.getCountByUserAndSite_aroundBody50((FlowDaoJpa) state[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]), (JoinPoint) state[3]));
	}
}
