/*
 * When advice proceeds, this AroundClosure calls
 * ExtractActionService.unsetWorkbookExtractCreationPending_aroundBody4 using values from state.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure5 extends AroundClosure {

  public ExtractActionService$AjcClosure5(Object[] state) {
    super(state);
  }

  /**
   * The first two slots are both ExtractActionService values, followed by the workbook, the raw
   * List and the JoinPoint at index 4. The method returns null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.unsetWorkbookExtractCreationPending_aroundBody4((ExtractActionService) state[0], (ExtractActionService) state[1], (IWorkbook) state[2], (List) state[3], (JoinPoint) state[4]);
    return null;
  }
}
