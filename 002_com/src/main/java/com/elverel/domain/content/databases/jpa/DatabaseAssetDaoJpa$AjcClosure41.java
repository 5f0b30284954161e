/*
 * Continues a findById call into DatabaseAssetDaoJpa.findById_aroundBody40 using the stored state
 * only.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure41 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure41(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 is the DAO, slots 1 and 2 unbox to the two int arguments, and slot 3 is the
	 * JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findById_aroundBody40((DatabaseAssetDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
