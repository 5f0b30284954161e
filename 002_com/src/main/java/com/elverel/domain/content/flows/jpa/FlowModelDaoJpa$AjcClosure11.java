/*
 * Lets AspectJ around advice proceed into FlowModelDaoJpa.getAllDataIdsWithSiteInfo_aroundBody10,
 * which takes no arguments besides its target.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class FlowModelDaoJpa$AjcClosure11 extends AroundClosure {

	public FlowModelDaoJpa$AjcClosure11(Object[] args) {
		super(args);
	}

	/**
	 * State holds only the target at index 0 and the join point at index 1.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowModelDaoJpa target = (FlowModelDaoJpa)state[0];
		return FlowModelDaoJpa.getAllDataIdsWithSiteInfo_aroundBody10(target, (org.aspectj.lang.JoinPoint)state[1]);
	}
}
