/*
 * Carries a findDatabaseServer call through to DatabaseAssetDaoJpa.findDatabaseServer_aroundBody4
 * once advice proceeds.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure5 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure5(Object[] args) {
		super(args);
	}

	/**
	 * The instance is taken from run's args[0]. Slots 1 and 5 unbox to boolean and slot 2 to int,
	 * while slot 7 stays a boxed Integer, so a null there reaches the body unchanged.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findDatabaseServer_aroundBody4((DatabaseAssetDaoJpa)args[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (String) state[6], (Integer) state[7], (String) state[8], (String) state[9], (JoinPoint) state[10]);
	}
}
