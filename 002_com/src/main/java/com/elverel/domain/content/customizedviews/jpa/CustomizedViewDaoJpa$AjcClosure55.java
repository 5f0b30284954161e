/*
 * Around-advice closure that forwards to the static getCountByViews_aroundBody54, reading the DAO,
 * the List and the JoinPoint from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure55 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure55(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		int result = CustomizedViewDaoJpa.getCountByViews_aroundBody54((CustomizedViewDaoJpa)state[0], (List) state[1], (JoinPoint) state[2]);
		// The int count is boxed with Conversions.intObject so that it fits run's Object return
		// type; the run arguments are never read.
		return Conversions.intObject(result); }
}
