/*
 * Lets AspectJ around advice run FlowDaoJpa.findByProjectPaged_aroundBody86 with three int
 * arguments held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure87 extends AroundClosure {

	public FlowDaoJpa$AjcClosure87(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from args[0]. The three ints are unboxed in order from state[1] to
		// state[3] by Conversions.intValue, and the join point is read from state[4].
		return FlowDaoJpa.findByProjectPaged_aroundBody86((FlowDaoJpa) args[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
