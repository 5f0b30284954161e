/*
 * When around advice proceeds, this AroundClosure runs
 * ExtractActionService.updateWorkbookAfterExtractAction_aroundBody10 with arguments taken from its
 * state array and passes back the value that call returns.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure11 extends AroundClosure {

  public ExtractActionService$AjcClosure11(Object[] state) {
    super(state);
  }

  /**
   * The state array must hold ten entries in the body's parameter order, ending with the JoinPoint
   * at index 9. Both Integer slots and the Boolean slot stay boxed, so null can reach the body.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    return ExtractActionService.updateWorkbookAfterExtractAction_aroundBody10((ExtractActionService) state[0], (ExtractSessionAction) state[1], (IWorkbook) state[2], (ExtractActionService.ExtractAction) state[3], (ExtractActionService.WorkbookExtractActionResult) state[4],
        (Integer) state[5], (Integer) state[6], (List) state[7], (Boolean) state[8], (JoinPoint) state[9]);
  }
}
