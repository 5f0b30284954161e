/*
 * Around-advice closure that forwards to the static findByViewsAndCreator_aroundBody48, taking the
 * DAO from args[0] and the other inputs from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure49 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure49(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 2 is cast to Integer while slots 4 and 5 are unboxed to int, and the JoinPoint
		// comes last from slot 6; state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViewsAndCreator_aroundBody48((CustomizedViewDaoJpa)args[0], (List) state[1], (Integer) state[2], (List) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return result; }
}
