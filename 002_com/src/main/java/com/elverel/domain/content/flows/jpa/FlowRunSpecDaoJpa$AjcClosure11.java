/*
 * Continues a findByIdAndSiteId call for an around advice, taking every value from the state
 * stored at construction: the target at index 0 and the JoinPoint last.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure11 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Conversions.intValue unboxes the two stored int arguments back to primitives before the
		// call.
		return FlowRunSpecDaoJpa.findByIdAndSiteId_aroundBody10((FlowRunSpecDaoJpa) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
