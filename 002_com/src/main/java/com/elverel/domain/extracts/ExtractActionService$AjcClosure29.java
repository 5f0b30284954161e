/*
 * When advice proceeds, this AroundClosure runs
 * ExtractActionService.unsetWorkbookExtractCreationPending_aroundBody28 using its captured state.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure29 extends AroundClosure {

  public ExtractActionService$AjcClosure29(Object[] state) {
    super(state);
  }

  /**
   * All four arguments come from state in order: the service, the workbook, the raw List and the
   * JoinPoint. The method returns null because the body returns nothing.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.unsetWorkbookExtractCreationPending_aroundBody28((ExtractActionService) state[0], (IWorkbook) state[1], (List) state[2], (JoinPoint) state[3]);
    return null;
  }
}
