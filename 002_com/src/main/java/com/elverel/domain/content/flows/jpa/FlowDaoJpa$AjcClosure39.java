/*
 * Lets AspectJ around advice run FlowDaoJpa.findIdsBySite_aroundBody38, passing the int site
 * argument captured in this closure.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure39 extends AroundClosure {

	public FlowDaoJpa$AjcClosure39(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target, the int and the join point are all read from state, at indexes 0, 1 and 2.
		return FlowDaoJpa
				.findIdsBySite_aroundBody38((FlowDaoJpa) state[0],
						Conversions.intValue(state[1]), (JoinPoint) state[2]);
	}
}
