/*
 * Uses the same slot layout as the workbook update in closure 11 but is bound to body 12. `run`
 * casts every element, including the receiver, from state and hands the body's return value back
 * to the around advice.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionAction$AjcClosure13 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure13(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    return ExtractSessionAction.updateWorkbookAfterExtractAction_aroundBody12((ExtractSessionAction)state[0], (IWorkbook)state[1], (ExtractActionService.ExtractAction)state[2], (ExtractActionService.WorkbookExtractActionResult)state[3], (Integer)state[4], (Integer)state[5], (List)state[6], (Boolean)state[7], (JoinPoint)state[8]);
  }
}
