/*
 * Forwards the flagged findByLuid form to DatabaseAssetDaoJpa.findByLuid_aroundBody36, reading
 * everything from state.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure37 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure37(Object[] args) {
		super(args);
	}

	/**
	 * State slot 0 is the DAO, slot 1 unboxes to int, slot 2 is a String, slot 3 unboxes to
	 * boolean and slot 4 is the JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByLuid_aroundBody36((DatabaseAssetDaoJpa)state[0], Conversions.intValue(state[1]), (String) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
	}
}
