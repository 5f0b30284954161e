/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllDataIds_aroundBody54, which takes no arguments
 * besides the target and join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure55 extends AroundClosure {

	public FlowDaoJpa$AjcClosure55(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Both values come from state: the FlowDaoJpa at index 0 and the join point at index 1.
		return FlowDaoJpa.getAllDataIds_aroundBody54((FlowDaoJpa) state[0],
				(JoinPoint) state[1]);
	}
}
