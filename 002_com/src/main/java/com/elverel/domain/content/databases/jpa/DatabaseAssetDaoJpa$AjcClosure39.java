/*
 * Continues a findById call, which takes two int arguments, into
 * DatabaseAssetDaoJpa.findById_aroundBody38.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure39 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure39(Object[] args) {
		super(args);
	}

	/**
	 * The DAO instance is run's args[0], and both ints are unboxed from state slots 1 and 2 in the
	 * same order the body method declares them.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findById_aroundBody38((DatabaseAssetDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
