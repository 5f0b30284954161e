/*
 * Continues a findById call by unboxing the stored int and passing it, with the JoinPoint, to
 * findById_aroundBody4 on the target from run's args[0].
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure5 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return FlowRunSpecDaoJpa.findById_aroundBody4((FlowRunSpecDaoJpa) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
	}
}
