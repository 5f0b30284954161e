/*
 * Runs a findByLuids call via DatabaseAssetDaoJpa.findByLuids_aroundBody50, using five state
 * values.
 */
package com.elverel.domain.content.databases.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure51 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure51(Object[] args) {
		super(args);
	}

	/**
	 * Slots 0 and 1 are both cast to DatabaseAssetDaoJpa and passed as two separate arguments.
	 * Slot 2 unboxes to int, slot 3 is the List and slot 4 is the JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByLuids_aroundBody50((DatabaseAssetDaoJpa)state[0], (DatabaseAssetDaoJpa)state[1], Conversions.intValue(state[2]), (List) state[3], (JoinPoint) state[4]);
	}
}
