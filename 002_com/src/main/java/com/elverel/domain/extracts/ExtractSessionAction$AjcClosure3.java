/*
 * Pairs with closure 1 for the datasource update after an extract action but calls body 2. `run`
 * casts the receiver and every other parameter from state, leaves the Integers and the Boolean
 * boxed, and returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionAction$AjcClosure3 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure3(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.updateDatasourceAfterExtractAction_aroundBody2((ExtractSessionAction)state[0], (IDatasource)state[1], (ExtractActionService.ExtractAction)state[2], (ExtractActionService.DatasourceExtractActionResult)state[3], (Integer)state[4], (Integer)state[5], (Boolean)state[6], (JoinPoint)state[7]);
    return null;
  }
}
