/*
 * Lets AspectJ around advice proceed into FlowDaoJpa.findBySiteIdAndId_aroundBody8 with the stored
 * argument array.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure9 extends AroundClosure {

	public FlowDaoJpa$AjcClosure9(Object[] args) {
		super(args);
	}

	/**
	 * The target comes from the args passed to run, while siteId, the id int and the join point
	 * are read from stored state.
	 */
	public Object run(Object[] args) {
		Object[] state = ((Object[])this.state);
		FlowDaoJpa target = (FlowDaoJpa)args[0];
		int siteId = Conversions.intValue(state[1]);
		return FlowDaoJpa.findBySiteIdAndId_aroundBody8(target, siteId, Conversions.intValue(state[2]), (org.aspectj.lang.JoinPoint)state[3]);
	}
}
