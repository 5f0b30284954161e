/*
 * Around-advice closure that forwards to the static findByViewAndCreator_aroundBody38, reading
 * every input, the DAO included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure39 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure39(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored; the DAO is state[0], two Integers are cast from slots 1
		// and 2, and the JoinPoint comes from slot 3.
		Object result = CustomizedViewDaoJpa.findByViewAndCreator_aroundBody38((CustomizedViewDaoJpa)state[0], (Integer) state[1], (Integer) state[2], (JoinPoint) state[3]);
		return result; }
}
