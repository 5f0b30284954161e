/*
 * Continues a deleteByFlow call by passing the stored Flow and JoinPoint to
 * deleteByFlow_aroundBody28 on the target given in run's args[0].
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunSpecDaoJpa$AjcClosure29 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure29(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		FlowRunSpecDaoJpa.deleteByFlow_aroundBody28((FlowRunSpecDaoJpa) args[0], (Flow) state[1], (JoinPoint) state[2]);
		// The call's result is not used, so run hands null back to the advice.
		return null;
	}
}
