/*
 * Lets advice proceed into findByLuids by calling DatabaseAssetDaoJpa.findByLuids_aroundBody46
 * with an int and a List.
 */
package com.elverel.domain.content.databases.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure47 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure47(Object[] args) {
		super(args);
	}

	/**
	 * The DAO instance comes from run's args[0], the int from state slot 1, the List from slot 2
	 * and the JoinPoint from slot 3.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByLuids_aroundBody46((DatabaseAssetDaoJpa)args[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
	}
}
