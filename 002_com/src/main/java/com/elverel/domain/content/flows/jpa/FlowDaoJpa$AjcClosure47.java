/*
 * Lets AspectJ around advice run FlowDaoJpa.findByOwnerAndSitePaged_aroundBody46 with four int
 * arguments held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure47 extends AroundClosure {

	public FlowDaoJpa$AjcClosure47(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Every value comes from state: the target at index 0, the four ints at indexes 1 to 4
		// (each unboxed by Conversions.intValue) and the join point at index 5.
		return FlowDaoJpa.findByOwnerAndSitePaged_aroundBody46(
				(FlowDaoJpa) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), (JoinPoint) state[5]);
	}
}
