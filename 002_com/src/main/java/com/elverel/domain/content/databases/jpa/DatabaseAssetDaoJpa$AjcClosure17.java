/*
 * Continues a findCloudFile call into DatabaseAssetDaoJpa.findCloudFile_aroundBody16.
 */
package com.elverel.domain.content.databases.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure17 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure17(Object[] args) {
		super(args);
	}

	/**
	 * The instance is taken from run's args[0], and state supplies the rest: a boolean in slot 1
	 * and slot 5, an int in slot 2, Strings in slots 3, 4 and 6 to 10, and the JoinPoint in slot
	 * 11.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findCloudFile_aroundBody16((DatabaseAssetDaoJpa)args[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (String) state[6], (String) state[7], (String) state[8], (String) state[9], (String) state[10], (JoinPoint) state[11]);
	}
}
