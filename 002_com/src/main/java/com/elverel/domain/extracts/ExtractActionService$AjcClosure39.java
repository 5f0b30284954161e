/*
 * When advice proceeds, this AroundClosure runs
 * ExtractActionService.updateDatasourceAfterExtractAction_aroundBody38 with arguments unpacked
 * from state.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure39 extends AroundClosure {

  public ExtractActionService$AjcClosure39(Object[] state) {
    super(state);
  }

  /**
   * The state array must supply nine entries in the body's parameter order, with the datasource at
   * index 2 and the JoinPoint last. The Integer and Boolean slots stay boxed. The method returns
   * null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.updateDatasourceAfterExtractAction_aroundBody38((ExtractActionService) state[0], (ExtractSessionAction) state[1], (IDatasource) state[2], (ExtractActionService.ExtractAction) state[3], (ExtractActionService.DatasourceExtractActionResult) state[4],
        (Integer) state[5], (Integer) state[6], (Boolean) state[7], (JoinPoint) state[8]);
    return null;
  }
}
