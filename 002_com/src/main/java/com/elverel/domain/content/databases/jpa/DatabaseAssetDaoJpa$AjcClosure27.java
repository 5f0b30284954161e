/*
 * Forwards getDatabasesIncludeTombstoned to
 * DatabaseAssetDaoJpa.getDatabasesIncludeTombstoned_aroundBody26 using the stored state alone.
 */
package com.elverel.domain.content.databases.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseAssetDaoJpa$AjcClosure27 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure27(Object[] args) {
		super(args);
	}

	/**
	 * State slot 0 is the DAO, slots 1 to 3 are FilterParams, List and PagingParams, and slot 4 is
	 * the JoinPoint passed through to the body.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.getDatabasesIncludeTombstoned_aroundBody26((DatabaseAssetDaoJpa)state[0], (FilterParams) state[1], (List) state[2], (PagingParams) state[3], (JoinPoint) state[4]);
	}
}
