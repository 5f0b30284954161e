/*
 * Lets AspectJ around advice run FlowDaoJpa.getCountByUserAndSite_aroundBody48 with two int
 * arguments held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure49 extends AroundClosure {

	public FlowDaoJpa$AjcClosure49(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from args[0], and the two ints are unboxed from state[1] and state[2].
		// The long count is boxed to Long before it is returned.
		return Conversions.longObject(FlowDaoJpa
				.getCountByUserAndSite_aroundBody48((FlowDaoJpa) args[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]), (JoinPoint) state[3]));
	}
}
