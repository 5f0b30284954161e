/*
 * Resumes an intercepted datasource update after an extract action. `run` casts the datasource,
 * action, result, two Integers and a Boolean from state, leaving them as objects rather than
 * unboxing them, then returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionAction$AjcClosure1 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure1(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.updateDatasourceAfterExtractAction_aroundBody0((ExtractSessionAction)args[0], (IDatasource)state[1], (ExtractActionService.ExtractAction)state[2], (ExtractActionService.DatasourceExtractActionResult)state[3], (Integer)state[4], (Integer)state[5], (Boolean)state[6], (JoinPoint)state[7]);
    return null;
  }
}
