/*
 * Around-advice closure that forwards to the static findByViewAndCreator_aroundBody36, taking the
 * DAO from the run arguments and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure37 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure37(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The Integers at slots 1 and 2 are cast, not unboxed, and slot 3 supplies the JoinPoint;
		// state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViewAndCreator_aroundBody36((CustomizedViewDaoJpa)args[0], (Integer) state[1], (Integer) state[2], (JoinPoint) state[3]);
		return result; }
}
