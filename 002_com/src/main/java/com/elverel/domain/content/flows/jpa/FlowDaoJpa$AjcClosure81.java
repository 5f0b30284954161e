/*
 * Lets AspectJ around advice run FlowDaoJpa.findByRepositoryUrl_aroundBody80 with a String and an
 * Integer held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure81 extends AroundClosure {

	public FlowDaoJpa$AjcClosure81(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Every value comes from state. The Integer at index 2 is passed boxed, unlike the int
		// arguments that other closures unbox.
		return FlowDaoJpa.findByRepositoryUrl_aroundBody80(
				(FlowDaoJpa) state[0], (String) state[1], (Integer) state[2],
				(JoinPoint) state[3]);
	}
}
