/*
 * Lets AspectJ around advice proceed into the argument-free
 * FlowModelDaoJpa.getAllDataIds_aroundBody4.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class FlowModelDaoJpa$AjcClosure5 extends AroundClosure {

	public FlowModelDaoJpa$AjcClosure5(Object[] args) {
		super(args);
	}

	/**
	 * The target comes from args, and only the join point is read from state[1].
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowModelDaoJpa target = (FlowModelDaoJpa)args[0];
		return FlowModelDaoJpa.getAllDataIds_aroundBody4(target, (org.aspectj.lang.JoinPoint)state[1]);
	}
}
