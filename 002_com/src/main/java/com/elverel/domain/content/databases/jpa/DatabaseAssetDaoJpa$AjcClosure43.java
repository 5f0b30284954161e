/*
 * Sends a findByParentId call, with its two int arguments, on to
 * DatabaseAssetDaoJpa.findByParentId_aroundBody42.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure43 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure43(Object[] args) {
		super(args);
	}

	/**
	 * The instance is read from run's args[0], and the ints are unboxed from state slots 1 and 2,
	 * followed by the JoinPoint in slot 3.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByParentId_aroundBody42((DatabaseAssetDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
