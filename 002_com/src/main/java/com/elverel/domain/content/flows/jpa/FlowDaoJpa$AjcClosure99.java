/*
 * Lets AspectJ around advice proceed into FlowDaoJpa.findIdsByLuids_aroundBody98 with a stored
 * siteId and list of luids.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure99 extends AroundClosure {

	public FlowDaoJpa$AjcClosure99(Object[] args) {
		super(args);
	}

	/**
	 * The target is taken from args, while siteId, the raw luid List and the join point are read
	 * from stored state.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowDaoJpa target = (FlowDaoJpa)args[0];
		int siteId = Conversions.intValue(state[1]);
		return FlowDaoJpa.findIdsByLuids_aroundBody98(target, siteId, ((List)state[2]), (org.aspectj.lang.JoinPoint)state[3]);
	}
}
