/*
 * Around-advice closure that forwards to the static getAllDataIds_aroundBody70, taking both the
 * DAO and the JoinPoint from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure71 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure71(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are never read; state[0] supplies the DAO and state[1] supplies the
		// JoinPoint.
		Object result = CustomizedViewDaoJpa.getAllDataIds_aroundBody70((CustomizedViewDaoJpa)state[0], (JoinPoint) state[1]);
		return result; }
}
