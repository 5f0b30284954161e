/*
 * When around advice proceeds, this AroundClosure runs
 * ExtractActionService.updateWorkbookAfterExtractAction_aroundBody6 and passes back whatever it
 * returns.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure7 extends AroundClosure {

  public ExtractActionService$AjcClosure7(Object[] state) {
    super(state);
  }

  /**
   * Ten state entries are cast in the body's parameter order: service, session action, workbook,
   * action, result, two boxed Integers, a List, a boxed Boolean, and the JoinPoint at index 9.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    return ExtractActionService.updateWorkbookAfterExtractAction_aroundBody6((ExtractActionService) state[0], (ExtractSessionAction) state[1], (IWorkbook) state[2], (ExtractActionService.ExtractAction) state[3], (ExtractActionService.WorkbookExtractActionResult) state[4],
        (Integer) state[5], (Integer) state[6], (List) state[7], (Boolean) state[8], (JoinPoint) state[9]);
  }
}
