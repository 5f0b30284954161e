/*
 * Lets AspectJ around advice run FlowDaoJpa.findByOwnerAndSitePaged_aroundBody44 with four int
 * arguments held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure45 extends AroundClosure {

	public FlowDaoJpa$AjcClosure45(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from the run arguments. The four ints are unboxed from state[1] to
		// state[4] in order, and state[5] holds the join point.
		return FlowDaoJpa.findByOwnerAndSitePaged_aroundBody44(
				(FlowDaoJpa) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), (JoinPoint) state[5]);
	}
}
