/*
 * Around-advice closure that forwards to the static findByViews_aroundBody42, reading every input,
 * the DAO included, from the state array kept by AroundClosure.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure43 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure43(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored: the DAO is state[0], two Lists are cast, and the two
		// trailing ints are unboxed before slot 5 passes the JoinPoint.
		Object result = CustomizedViewDaoJpa.findByViews_aroundBody42((CustomizedViewDaoJpa)state[0], (List) state[1], (List) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return result; }
}
