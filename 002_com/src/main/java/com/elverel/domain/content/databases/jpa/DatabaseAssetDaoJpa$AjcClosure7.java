/*
 * Carries a findDatabaseServer call through to DatabaseAssetDaoJpa.findDatabaseServer_aroundBody6,
 * taking every argument from the stored state.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure7 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure7(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 is the DAO, slots 1 and 5 unbox to boolean and slot 2 to int, and slot 7 is cast to
	 * Integer without unboxing, so it may stay null.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findDatabaseServer_aroundBody6((DatabaseAssetDaoJpa)state[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (String) state[6], (Integer) state[7], (String) state[8], (String) state[9], (JoinPoint) state[10]);
	}
}
