/*
 * Resumes a held fetchStructureInfo call by handing its Set and JoinPoint to
 * DatabaseAssetDaoJpa.fetchStructureInfo_aroundBody0.
 */
package com.elverel.domain.content.databases.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseAssetDaoJpa$AjcClosure1 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The DAO instance is read from run's args[0], while the Set and JoinPoint come from state
		// slots 1 and 2.
		return DatabaseAssetDaoJpa.fetchStructureInfo_aroundBody0((DatabaseAssetDaoJpa)args[0], (Set)state[1], (JoinPoint) state[2]);
	}
}
