/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllCount_aroundBody28 later, using the values
 * captured in this closure.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure29 extends AroundClosure {

	public FlowDaoJpa$AjcClosure29(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The FlowDaoJpa instance comes from the run arguments and the join point from state[1];
		// the long count is boxed to Long because run returns Object.
		return Conversions.longObject(FlowDaoJpa
				.getAllCount_aroundBody28((FlowDaoJpa) args[0],
						(JoinPoint) state[1]));
	}
}
