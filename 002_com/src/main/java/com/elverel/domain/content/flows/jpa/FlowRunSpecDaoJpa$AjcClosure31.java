/*
 * Continues a deleteByFlow call using the target, the Flow and the JoinPoint stored in state.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunSpecDaoJpa$AjcClosure31 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure31(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		FlowRunSpecDaoJpa.deleteByFlow_aroundBody30((FlowRunSpecDaoJpa) state[0], (Flow) state[1], (JoinPoint) state[2]);
		// No result is taken from deleteByFlow_aroundBody30, so run returns null to the advice.
		return null;
	}
}
