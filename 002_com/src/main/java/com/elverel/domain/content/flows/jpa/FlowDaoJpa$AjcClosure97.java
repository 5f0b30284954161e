/*
 * Lets AspectJ around advice proceed into FlowDaoJpa.findByLuids_aroundBody96 with a stored siteId
 * and list of luids.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure97 extends AroundClosure {

	public FlowDaoJpa$AjcClosure97(Object[] args) {
		super(args);
	}

	/**
	 * Every value is read from state: the target at 0, siteId at 1, the raw List at 2 and the join
	 * point at 3.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowDaoJpa target = (FlowDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		return FlowDaoJpa.findByLuids_aroundBody96(target, siteId, ((List)state[2]), (org.aspectj.lang.JoinPoint)state[3]);
	}
}
