/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllCount_aroundBody30 later, using the values
 * captured in this closure.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure31 extends AroundClosure {

	public FlowDaoJpa$AjcClosure31(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is read from state[0] rather than from the run arguments, and the primitive
		// long result is boxed to Long for the Object return.
		return Conversions.longObject(FlowDaoJpa
				.getAllCount_aroundBody30((FlowDaoJpa) state[0],
						(JoinPoint) state[1]));
	}
}
