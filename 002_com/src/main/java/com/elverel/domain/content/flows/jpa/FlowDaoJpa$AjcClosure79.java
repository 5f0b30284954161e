/*
 * Lets AspectJ around advice run FlowDaoJpa.findByRepositoryUrl_aroundBody78 with a String and an
 * Integer held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure79 extends AroundClosure {

	public FlowDaoJpa$AjcClosure79(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from args[0]. state[2] is cast to Integer rather than unboxed, so it
		// stays an object and may be null.
		return FlowDaoJpa.findByRepositoryUrl_aroundBody78(
				(FlowDaoJpa) args[0], (String) state[1], (Integer) state[2],
				(JoinPoint) state[3]);
	}
}
