/*
 * Lets AspectJ around advice proceed into FlowDaoJpa.findByLuid_aroundBody90 with a stored siteId
 * and luid string.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure91 extends AroundClosure {

	public FlowDaoJpa$AjcClosure91(Object[] args) {
		super(args);
	}

	/**
	 * The target is taken from args, so a proceed call can swap it; siteId, the luid and the join
	 * point are read from state.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowDaoJpa target = (FlowDaoJpa)args[0];
		int siteId = Conversions.intValue(state[1]);
		return FlowDaoJpa.findByLuid_aroundBody90(target, siteId, ((String)state[2]), (org.aspectj.lang.JoinPoint)state[3]);
	}
}
