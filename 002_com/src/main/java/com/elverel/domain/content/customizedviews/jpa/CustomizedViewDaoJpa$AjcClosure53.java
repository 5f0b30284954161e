/*
 * Around-advice closure that forwards to the static getCountByViews_aroundBody52, taking the DAO
 * from args[0] and the List and JoinPoint from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure53 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure53(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		int result = CustomizedViewDaoJpa.getCountByViews_aroundBody52((CustomizedViewDaoJpa)args[0], (List) state[1], (JoinPoint) state[2]);
		// The body returns a primitive int, but run must return Object, so the count is boxed with
		// Conversions.intObject.
		return Conversions.intObject(result); }
}
