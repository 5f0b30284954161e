/*
 * When around advice proceeds, this AroundClosure invokes
 * ExtractActionService.unsetWorkbookExtractCreationPending_aroundBody2 with values from its state.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure3 extends AroundClosure {

  public ExtractActionService$AjcClosure3(Object[] state) {
    super(state);
  }

  /**
   * The body takes two ExtractActionService values, from slots 0 and 1, followed by the workbook,
   * the list and the JoinPoint. The method returns null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.unsetWorkbookExtractCreationPending_aroundBody2((ExtractActionService) state[0], (ExtractActionService) state[1], (IWorkbook) state[2], (List) state[3], (JoinPoint) state[4]);
    return null;
  }
}
