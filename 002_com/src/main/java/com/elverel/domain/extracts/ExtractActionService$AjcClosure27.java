/*
 * When around advice proceeds, this AroundClosure calls
 * ExtractActionService.unsetWorkbookExtractCreationPending_aroundBody26.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure27 extends AroundClosure {

  public ExtractActionService$AjcClosure27(Object[] state) {
    super(state);
  }

  /**
   * The service instance is read from args[0], not state[0]. The workbook and the list come from
   * state slots 1 and 2, and the JoinPoint from slot 3. The method returns null because the body
   * has no result.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.unsetWorkbookExtractCreationPending_aroundBody26((ExtractActionService) args[0], (IWorkbook) state[1], (List) state[2], (JoinPoint) state[3]);
    return null;
  }
}
