/*
 * Lets around advice continue an intercepted store of a reduced workbook after an extract action.
 * State holds the receiver, the extract parameters, the workbook action result and the join point,
 * and `run` returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.ExtractParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionAction$AjcClosure17 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure17(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.storeReducedTwbxAfterExtractAction_aroundBody16((ExtractSessionAction)state[0], (ExtractParams)state[1], (ExtractActionService.WorkbookExtractActionResult)state[2], (JoinPoint)state[3]);
    return null;
  }
}
