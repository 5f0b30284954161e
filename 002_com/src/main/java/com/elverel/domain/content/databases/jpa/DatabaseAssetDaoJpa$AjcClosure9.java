/*
 * Lets around advice continue into findFile via DatabaseAssetDaoJpa.findFile_aroundBody8.
 */
package com.elverel.domain.content.databases.jpa;

import com.elverel.domain.content.databases.SourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure9 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure9(Object[] args) {
		super(args);
	}

	/**
	 * The instance comes from run's args[0], and state supplies the other eleven values. Booleans
	 * sit in slots 1, 5 and 7, an int in slot 2, a SourceType in slot 8 and a boxed Integer in
	 * slot 9.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findFile_aroundBody8((DatabaseAssetDaoJpa)args[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (String) state[6], Conversions.booleanValue(state[7]), (SourceType) state[8], (Integer) state[9], (String) state[10], (JoinPoint) state[11]);
	}
}
