/*
 * Around-advice closure that forwards to the static findByViewAndCreatorOrShared_aroundBody34,
 * reading every input, the DAO included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure35 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure35(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The DAO is state[0], the two Integers are cast from slots 1 and 2, and the JoinPoint is
		// cast from slot 3; the run arguments are ignored.
		Object result = CustomizedViewDaoJpa.findByViewAndCreatorOrShared_aroundBody34((CustomizedViewDaoJpa)state[0], (Integer) state[1], (Integer) state[2], (JoinPoint) state[3]);
		return result; }
}
