/*
 * Sends a findByParentId call on to DatabaseAssetDaoJpa.findByParentId_aroundBody44, reading all
 * values from state.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure45 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure45(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 holds the DAO, slots 1 and 2 unbox to the two ints, and slot 3 carries the JoinPoint
	 * through.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByParentId_aroundBody44((DatabaseAssetDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
