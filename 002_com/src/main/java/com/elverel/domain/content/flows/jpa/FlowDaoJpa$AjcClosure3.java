/*
 * Lets AspectJ around advice run FlowDaoJpa.findByIds_aroundBody2 later, using the values captured
 * in this closure.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure3 extends AroundClosure {

	public FlowDaoJpa$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Every value comes from state: state[0] is the target, state[1] the id Collection and
		// state[2] the join point. The result is returned unchanged.
		return FlowDaoJpa.findByIds_aroundBody2((FlowDaoJpa) state[0],
				(Collection) state[1], (JoinPoint) state[2]);
	}
}
