/*
 * Around-advice closure whose run forwards to the static findBySiteIdAndId_aroundBody0, taking the
 * DAO from the run arguments and every other value from the state array kept by AroundClosure.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure1 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure1(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The state array holds only Objects, so the two int parameters are unboxed with
		// Conversions.intValue; state[0] is not read, and state[3] passes the JoinPoint through.
		Object result = CustomizedViewDaoJpa.findBySiteIdAndId_aroundBody0((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return result; }
}
