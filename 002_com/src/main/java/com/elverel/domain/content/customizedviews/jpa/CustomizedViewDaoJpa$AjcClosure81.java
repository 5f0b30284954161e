/*
 * Around-advice closure that forwards to the static findByDataId_aroundBody80, taking the DAO from
 * args[0] and the String and JoinPoint from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure81 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure81(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Both state values are plain casts with no unboxing, and state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByDataId_aroundBody80((CustomizedViewDaoJpa)args[0], (String) state[1], (JoinPoint) state[2]);
		return result; }
}
