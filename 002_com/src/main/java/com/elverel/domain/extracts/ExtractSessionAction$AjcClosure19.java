/*
 * Continues an intercepted store of a reduced datasource package after an extract action. `run`
 * reads two Integers, the extract parameters and the datasource result from state in the body's
 * parameter order, then returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.ExtractParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionAction$AjcClosure19 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure19(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.storeReducedTdsxAfterExtractAction_aroundBody18((ExtractSessionAction)state[0], (Integer)state[1], (Integer)state[2], (ExtractParams)state[3], (ExtractActionService.DatasourceExtractActionResult)state[4], (JoinPoint)state[5]);
    return null;
  }
}
