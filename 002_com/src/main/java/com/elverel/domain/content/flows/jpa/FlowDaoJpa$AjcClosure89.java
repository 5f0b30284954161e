/*
 * Holds the argument array for a paged project lookup so that AspectJ around advice can proceed
 * into FlowDaoJpa.findByProjectPaged_aroundBody88.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure89 extends AroundClosure {

	public FlowDaoJpa$AjcClosure89(Object[] args) {
		super(args);
	}

	/**
	 * State holds the target, siteId, two further ints and the join point, in that order; every
	 * value, including the target, is read from state and not from args.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowDaoJpa target = (FlowDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		return FlowDaoJpa.findByProjectPaged_aroundBody88(target, siteId, Conversions.intValue(state[2]), Conversions.intValue(state[3]), (org.aspectj.lang.JoinPoint)state[4]);
	}
}
