/*
 * When advice proceeds, this AroundClosure invokes
 * ExtractActionService.updateDatasourceAfterExtractAction_aroundBody8 with its captured state.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure9 extends AroundClosure {

  public ExtractActionService$AjcClosure9(Object[] state) {
    super(state);
  }

  /**
   * The state array must hold nine entries in the body's parameter order, and a wrong-typed slot
   * throws ClassCastException. The body returns nothing, so run returns null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.updateDatasourceAfterExtractAction_aroundBody8((ExtractActionService) state[0], (ExtractSessionAction) state[1], (IDatasource) state[2], (ExtractActionService.ExtractAction) state[3], (ExtractActionService.DatasourceExtractActionResult) state[4],
        (Integer) state[5], (Integer) state[6], (Boolean) state[7], (JoinPoint) state[8]);
    return null;
  }
}
