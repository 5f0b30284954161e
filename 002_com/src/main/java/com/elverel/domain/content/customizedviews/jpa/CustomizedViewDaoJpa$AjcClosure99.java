/*
 * Around-advice closure that forwards to the static findByThumbnailId_aroundBody98, reading the
 * DAO, the String and the JoinPoint from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure99 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure99(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are never read, and all three values are plain casts from state slots
		// 0 to 2.
		Object result = CustomizedViewDaoJpa.findByThumbnailId_aroundBody98((CustomizedViewDaoJpa)state[0], (String) state[1], (JoinPoint) state[2]);
		return result; }
}
