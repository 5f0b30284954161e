/*
 * Resumes an intercepted workbook update after an extract action and, unlike the closures that
 * return null, hands the body's result back to the advice. State carries the workbook, action,
 * result, two Integers, a List, a Boolean and the join point.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionAction$AjcClosure11 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure11(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    return ExtractSessionAction.updateWorkbookAfterExtractAction_aroundBody10((ExtractSessionAction)args[0], (IWorkbook)state[1], (ExtractActionService.ExtractAction)state[2], (ExtractActionService.WorkbookExtractActionResult)state[3], (Integer)state[4], (Integer)state[5], (List)state[6], (Boolean)state[7], (JoinPoint)state[8]);
  }
}
