/*
 * Lets AspectJ around advice run FlowDaoJpa.findById_aroundBody6 with the int id held in this
 * closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure7 extends AroundClosure {

	public FlowDaoJpa$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target, the id and the join point all come from state. The id is unboxed from index
		// 1 to match the body's int parameter.
		return FlowDaoJpa.findById_aroundBody6((FlowDaoJpa) state[0],
				Conversions.intValue(state[1]), (JoinPoint) state[2]);
	}
}
