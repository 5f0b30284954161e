/*
 * Around-advice closure that forwards to the static findByViewAndCreatorOrShared_aroundBody32,
 * taking the DAO from args[0] and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure33 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure33(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 and 2 are cast to Integer with no unboxing, slot 3 holds the JoinPoint, and
		// state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViewAndCreatorOrShared_aroundBody32((CustomizedViewDaoJpa)args[0], (Integer) state[1], (Integer) state[2], (JoinPoint) state[3]);
		return result; }
}
