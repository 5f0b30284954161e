/*
 * Around-advice closure that forwards to the static getAllThumbnailIds_aroundBody84, taking the
 * DAO from args[0] and only the JoinPoint from the state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure85 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure85(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Only state[1] is read from the state array, to supply the JoinPoint; state[0] is not
		// used.
		Object result = CustomizedViewDaoJpa.getAllThumbnailIds_aroundBody84((CustomizedViewDaoJpa)args[0], (JoinPoint) state[1]);
		return result; }
}
