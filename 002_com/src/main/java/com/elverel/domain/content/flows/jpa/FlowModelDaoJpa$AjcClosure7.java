/*
 * Lets AspectJ around advice proceed into the argument-free
 * FlowModelDaoJpa.getAllDataIds_aroundBody6.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class FlowModelDaoJpa$AjcClosure7 extends AroundClosure {

	public FlowModelDaoJpa$AjcClosure7(Object[] args) {
		super(args);
	}

	/**
	 * The target is read from state[0] instead of args, and the join point from state[1].
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowModelDaoJpa target = (FlowModelDaoJpa)state[0];
		return FlowModelDaoJpa.getAllDataIds_aroundBody6(target, (org.aspectj.lang.JoinPoint)state[1]);
	}
}
