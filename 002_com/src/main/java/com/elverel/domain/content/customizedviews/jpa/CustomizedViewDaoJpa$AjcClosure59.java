/*
 * Around-advice closure that forwards to the static
 * getCountByViewsAndCreatorOrShared_aroundBody58, reading the DAO and every other input from the
 * state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure59 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure59(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		int result = CustomizedViewDaoJpa.getCountByViewsAndCreatorOrShared_aroundBody58((CustomizedViewDaoJpa)state[0], (List) state[1], (Integer) state[2], (JoinPoint) state[3]);
		// The int count is boxed through Conversions.intObject to match run's Object return; the
		// run arguments are ignored, and the DAO comes from state[0].
		return Conversions.intObject(result); }
}
