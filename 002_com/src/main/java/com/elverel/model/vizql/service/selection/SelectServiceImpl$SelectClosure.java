/*
 * Holds the select call's service, params and join point in its state array. When the session
 * aspect runs it, it passes them to selectAroundBody.
 */
package com.elverel.model.vizql.service.selection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

//
// Runs the body of SelectServiceImpl.select from the session aspect's around advice.
//
public class SelectServiceImpl$SelectClosure extends AroundClosure
{
	public SelectServiceImpl$SelectClosure(Object[] state)
	{
		super(state);
	}

	/**
	 * The argument is ignored. Values come from the state captured at construction, read in the
	 * slot order select stores them.
	 */
	public Object run(Object[] state)
	{
		Object[] closureState = super.state;
		SelectServiceImpl service = (SelectServiceImpl) closureState[0];
		SelectParams params = (SelectParams) closureState[1];
		JoinPoint jp = (JoinPoint) closureState[2];
		return SelectServiceImpl.selectAroundBody(service, params, jp);
	}
}
