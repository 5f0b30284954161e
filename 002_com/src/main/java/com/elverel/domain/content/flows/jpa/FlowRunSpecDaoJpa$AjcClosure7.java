/*
 * Continues a findById call by passing the target, the unboxed int and the JoinPoint, all read
 * from state, to findById_aroundBody6 and returning its result.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure7 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return FlowRunSpecDaoJpa.findById_aroundBody6((FlowRunSpecDaoJpa) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
	}
}
