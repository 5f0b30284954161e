/*
 * Lets AspectJ around advice run FlowDaoJpa.findByLuid_aroundBody76, passing five values captured
 * in state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure77 extends AroundClosure {

	public FlowDaoJpa$AjcClosure77(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Both state[0] and state[1] are cast to FlowDaoJpa and passed as the first two
		// parameters. They are followed by the int at index 2, the String at index 3 and the join
		// point at index 4.
		return FlowDaoJpa.findByLuid_aroundBody76((FlowDaoJpa) state[0],
				(FlowDaoJpa) state[1], Conversions.intValue(state[2]),
				(String) state[3], (JoinPoint) state[4]);
	}
}
