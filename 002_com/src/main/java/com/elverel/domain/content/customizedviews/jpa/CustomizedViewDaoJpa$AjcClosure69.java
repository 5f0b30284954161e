/*
 * Around-advice closure that forwards to the static getAllDataIds_aroundBody68, taking the DAO
 * from args[0] and only the JoinPoint from the state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure69 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure69(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// No values besides the JoinPoint at state[1] are read from state, and state[0] is not
		// used.
		Object result = CustomizedViewDaoJpa.getAllDataIds_aroundBody68((CustomizedViewDaoJpa)args[0], (JoinPoint) state[1]);
		return result; }
}
