/*
 * Continues a findCloudFile call into DatabaseAssetDaoJpa.findCloudFile_aroundBody18 using only
 * the stored state.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure19 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure19(Object[] args) {
		super(args);
	}

	/**
	 * The DAO instance is state slot 0. Slots 1 and 5 unbox to boolean and slot 2 to int, slots 3,
	 * 4 and 6 to 10 are Strings, and slot 11 is the JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findCloudFile_aroundBody18((DatabaseAssetDaoJpa)state[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (String) state[6], (String) state[7], (String) state[8], (String) state[9], (String) state[10], (JoinPoint) state[11]);
	}
}
