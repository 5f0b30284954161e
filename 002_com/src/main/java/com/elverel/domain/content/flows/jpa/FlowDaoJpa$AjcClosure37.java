/*
 * Lets AspectJ around advice run FlowDaoJpa.findIdsBySite_aroundBody36, passing the int site
 * argument captured in this closure.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure37 extends AroundClosure {

	public FlowDaoJpa$AjcClosure37(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from the run arguments, while the int from state[1] and the join point
		// from state[2] come from the captured state.
		return FlowDaoJpa
				.findIdsBySite_aroundBody36((FlowDaoJpa) args[0],
						Conversions.intValue(state[1]), (JoinPoint) state[2]);
	}
}
