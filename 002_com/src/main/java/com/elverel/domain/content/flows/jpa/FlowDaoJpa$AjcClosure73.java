/*
 * Lets AspectJ around advice run FlowDaoJpa.findByReducedDataId_aroundBody72 with the String id
 * held in this closure's state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure73 extends AroundClosure {

	public FlowDaoJpa$AjcClosure73(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from args[0]. The String is cast from state[1] without conversion, so a
		// null id passes through to the body unchanged.
		return FlowDaoJpa.findByReducedDataId_aroundBody72(
				(FlowDaoJpa) args[0], (String) state[1], (JoinPoint) state[2]);
	}
}
