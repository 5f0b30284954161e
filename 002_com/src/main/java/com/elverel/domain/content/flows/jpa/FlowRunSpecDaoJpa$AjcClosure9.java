/*
 * Continues a findByIdAndSiteId call by unboxing the two stored ints and handing them, with the
 * JoinPoint, to findByIdAndSiteId_aroundBody8 on the target in run's args[0].
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure9 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return FlowRunSpecDaoJpa.findByIdAndSiteId_aroundBody8((FlowRunSpecDaoJpa) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
