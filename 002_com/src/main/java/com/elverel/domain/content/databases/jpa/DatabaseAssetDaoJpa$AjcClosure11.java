/*
 * Lets around advice continue into findFile by calling DatabaseAssetDaoJpa.findFile_aroundBody10
 * with values captured when the closure was built.
 */
package com.elverel.domain.content.databases.jpa;

import com.elverel.domain.content.databases.SourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure11 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure11(Object[] args) {
		super(args);
	}

	/**
	 * All twelve values are read from state by position: slots 1, 5 and 7 unbox to boolean, slot 2
	 * to int, and slot 9 stays a boxed Integer; any reordering fails at the casts.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findFile_aroundBody10((DatabaseAssetDaoJpa)state[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (String) state[6], Conversions.booleanValue(state[7]), (SourceType) state[8], (Integer) state[9], (String) state[10], (JoinPoint) state[11]);
	}
}
