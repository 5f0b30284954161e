/*
 * Around-closure that the long-running-transaction logging aspect proceeds through, invoking
 * retrieveBody2 with the strategy, ids and join point captured in its state array.
 */
package com.elverel.domain.content.tables;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class OriginalTableService$1$AjcClosure3 extends AroundClosure
{

	public OriginalTableService$1$AjcClosure3(Object[] args)
	{
		super(args);
	}

	@Override
	public Object run(Object[] args)
	{
		Object[] state = super.state;
		return OriginalTableService$1.retrieveBody2((OriginalTableService$1) state[0], (Collection) state[1], (JoinPoint) state[2]);
	}
}
