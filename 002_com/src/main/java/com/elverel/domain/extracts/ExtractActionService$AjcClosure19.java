/*
 * When around advice proceeds, this AroundClosure runs
 * ExtractActionService.updateDatasourceAfterExtractAction_aroundBody18 with arguments unpacked
 * from state.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure19 extends AroundClosure {

  public ExtractActionService$AjcClosure19(Object[] state) {
    super(state);
  }

  /**
   * Nine slots are read in the body's parameter order, ending with the JoinPoint at index 8. The
   * two Integer slots and the Boolean slot stay boxed. The method returns null because the body
   * has no result.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.updateDatasourceAfterExtractAction_aroundBody18((ExtractActionService) state[0], (ExtractSessionAction) state[1], (IDatasource) state[2], (ExtractActionService.ExtractAction) state[3], (ExtractActionService.DatasourceExtractActionResult) state[4],
        (Integer) state[5], (Integer) state[6], (Boolean) state[7], (JoinPoint) state[8]);
    return null;
  }
}
