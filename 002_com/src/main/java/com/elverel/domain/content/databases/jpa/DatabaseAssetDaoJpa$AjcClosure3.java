/*
 * Resumes a fetchStructureInfo call via DatabaseAssetDaoJpa.fetchStructureInfo_aroundBody2, using
 * only the stored state.
 */
package com.elverel.domain.content.databases.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseAssetDaoJpa$AjcClosure3 extends AroundClosure {

	/**
	 * super(args) keeps this array as the inherited state field, which run reads by index.
	 */
	public DatabaseAssetDaoJpa$AjcClosure3(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 is the DAO instance, slot 1 the Set and slot 2 the JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.fetchStructureInfo_aroundBody2((DatabaseAssetDaoJpa)state[0], (Set)state[1], (JoinPoint) state[2]);
	}
}
