/*
 * Around-closure that runs the table retrieval body retrieveBody0 when the transaction aspect
 * proceeds, taking the strategy from run's arguments and the ids and join point from captured
 * state.
 */
package com.elverel.domain.content.tables;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class OriginalTableService$1$AjcClosure1 extends AroundClosure
{

	public OriginalTableService$1$AjcClosure1(Object[] args)
	{
		super(args);
	}

	@Override
	public Object run(Object[] args)
	{
		Object[] state = super.state;
		return OriginalTableService$1.retrieveBody0((OriginalTableService$1) args[0], (Collection) state[1], (JoinPoint) state[2]);
	}
}
