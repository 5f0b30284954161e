/*
 * Around-advice closure that forwards to the static findHiddenLinkedByCvId_aroundBody64, taking
 * the DAO from the run arguments and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure65 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure65(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[1] is unboxed to int because state holds Objects, state[2] is the JoinPoint, and
		// state[0] is not read.
		Object result = CustomizedViewDaoJpa.findHiddenLinkedByCvId_aroundBody64((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
