/*
 * Passes a findBySiteIdAndId call to DatabaseAssetDaoJpa.findBySiteIdAndId_aroundBody56.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure57 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure57(Object[] args) {
		super(args);
	}

	/**
	 * Slots 0 and 1 are each cast to DatabaseAssetDaoJpa and passed separately. Slots 2 and 3
	 * unbox to the two int arguments, and slot 4 is the JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findBySiteIdAndId_aroundBody56((DatabaseAssetDaoJpa)state[0], (DatabaseAssetDaoJpa)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}
}
