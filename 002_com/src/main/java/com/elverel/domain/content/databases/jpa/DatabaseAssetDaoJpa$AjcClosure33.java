/*
 * Passes a findByLuid call on to DatabaseAssetDaoJpa.findByLuid_aroundBody32, with all arguments
 * read from state.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure33 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure33(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 is the DAO and slot 1 unboxes to int. Slot 2 is a String and slot 3 the JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByLuid_aroundBody32((DatabaseAssetDaoJpa)state[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
	}
}
