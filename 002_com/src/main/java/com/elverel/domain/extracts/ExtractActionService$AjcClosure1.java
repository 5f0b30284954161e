/*
 * AspectJ around advice calls this AroundClosure's run to proceed into
 * ExtractActionService.updateWorkbookAfterExtractAction_aroundBody0, which gets its arguments from
 * the captured state array and returns its result.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure1 extends AroundClosure {

  public ExtractActionService$AjcClosure1(Object[] state) {
    super(state);
  }

  /**
   * The ten state slots follow the body's parameter order, from the service at index 0 to the
   * JoinPoint at index 9. A slot of the wrong type throws ClassCastException. The args parameter
   * is ignored.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    return ExtractActionService.updateWorkbookAfterExtractAction_aroundBody0((ExtractActionService) state[0], (ExtractSessionAction) state[1], (IWorkbook) state[2], (ExtractActionService.ExtractAction) state[3], (ExtractActionService.WorkbookExtractActionResult) state[4],
        (Integer) state[5], (Integer) state[6], (List) state[7], (Boolean) state[8], (JoinPoint) state[9]);
  }
}
