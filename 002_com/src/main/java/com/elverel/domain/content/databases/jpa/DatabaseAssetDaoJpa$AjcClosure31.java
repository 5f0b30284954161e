/*
 * Passes a findByLuid call on to DatabaseAssetDaoJpa.findByLuid_aroundBody30.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure31 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure31(Object[] args) {
		super(args);
	}

	/**
	 * The instance is taken from run's args[0]. State slot 1 unboxes to int, slot 2 is a String
	 * and slot 3 is the JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByLuid_aroundBody30((DatabaseAssetDaoJpa)args[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
	}
}
