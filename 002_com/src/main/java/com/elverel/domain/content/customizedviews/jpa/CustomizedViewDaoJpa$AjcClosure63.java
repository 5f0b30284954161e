/*
 * Around-advice closure that forwards to the static getCountByViewsAndCreator_aroundBody62,
 * reading the DAO and every other input from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure63 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure63(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		int result = CustomizedViewDaoJpa.getCountByViewsAndCreator_aroundBody62((CustomizedViewDaoJpa)state[0], (List) state[1], (Integer) state[2], (JoinPoint) state[3]);
		// The primitive count is boxed with Conversions.intObject for run's Object return; the DAO
		// is taken from state[0] and the run arguments are ignored.
		return Conversions.intObject(result); }
}
