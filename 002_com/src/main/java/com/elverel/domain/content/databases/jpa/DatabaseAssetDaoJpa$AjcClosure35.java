/*
 * Forwards the findByLuid form that adds a boolean flag to
 * DatabaseAssetDaoJpa.findByLuid_aroundBody34.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure35 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure35(Object[] args) {
		super(args);
	}

	/**
	 * The DAO instance comes from run's args[0]. State supplies an int in slot 1, a String in slot
	 * 2, a boolean in slot 3 and the JoinPoint in slot 4.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByLuid_aroundBody34((DatabaseAssetDaoJpa)args[0], Conversions.intValue(state[1]), (String) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
	}
}
