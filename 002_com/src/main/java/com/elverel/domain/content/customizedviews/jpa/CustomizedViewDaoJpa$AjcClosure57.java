/*
 * Around-advice closure that forwards to the static
 * getCountByViewsAndCreatorOrShared_aroundBody56, taking the DAO from args[0] and the List,
 * Integer and JoinPoint from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure57 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure57(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		int result = CustomizedViewDaoJpa.getCountByViewsAndCreatorOrShared_aroundBody56((CustomizedViewDaoJpa)args[0], (List) state[1], (Integer) state[2], (JoinPoint) state[3]);
		// The primitive int result is boxed with Conversions.intObject because run returns Object;
		// state[0] is not read.
		return Conversions.intObject(result); }
}
