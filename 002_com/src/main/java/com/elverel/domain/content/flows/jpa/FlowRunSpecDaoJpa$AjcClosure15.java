/*
 * Continues a findBySiteIdAndFlow call through findBySiteIdAndFlow_aroundBody14, taking every
 * value from the stored state, the target included.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure15 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// state[1] holds a boxed int, so it is unboxed before the call, and the JoinPoint must sit
		// at index 3.
		return FlowRunSpecDaoJpa.findBySiteIdAndFlow_aroundBody14((FlowRunSpecDaoJpa) state[0], Conversions.intValue(state[1]), (Flow) state[2], (JoinPoint) state[3]);
	}
}
