/*
 * Wraps a deleteMissingWorkbooks call so AspectJ around advice can carry it out later through run
 * and get its count back as an object.
 */
package com.elverel.domain.content.jpa;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecommendationsWorkbookDaoJpa$AjcClosure7 extends AroundClosure {

	public RecommendationsWorkbookDaoJpa$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions.intObject boxes the int result; state[1] is passed as a raw List, and
		// state[2] and state[3] are passed as Integer arguments.
		return Conversions.intObject(
				RecommendationsWorkbookDaoJpa.deleteMissingWorkbooks_aroundBody6((RecommendationsWorkbookDaoJpa) args[0],
						(List) state[1], (Integer) state[2], (Integer) state[3]));
	}
}
