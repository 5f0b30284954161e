/*
 * Runs a findByLuid call through DatabaseAssetDaoJpa.findByLuid_aroundBody28, drawing six values
 * from state.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure29 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure29(Object[] args) {
		super(args);
	}

	/**
	 * Both slot 0 and slot 1 are cast to DatabaseAssetDaoJpa and passed as separate arguments.
	 * Slot 2 unboxes to int, slot 3 is a String, and slot 4 unboxes to boolean.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByLuid_aroundBody28((DatabaseAssetDaoJpa)state[0], (DatabaseAssetDaoJpa)state[1], Conversions.intValue(state[2]), (String) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
	}
}
