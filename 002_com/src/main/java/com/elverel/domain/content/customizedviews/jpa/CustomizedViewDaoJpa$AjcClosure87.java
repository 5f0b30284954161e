/*
 * Around-advice closure that forwards to the static getAllThumbnailIds_aroundBody86, taking both
 * the DAO and the JoinPoint from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure87 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure87(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored; state[0] is the DAO and state[1] is the JoinPoint.
		Object result = CustomizedViewDaoJpa.getAllThumbnailIds_aroundBody86((CustomizedViewDaoJpa)state[0], (JoinPoint) state[1]);
		return result; }
}
