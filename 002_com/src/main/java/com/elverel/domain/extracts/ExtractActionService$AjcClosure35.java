/*
 * When advice proceeds, this AroundClosure calls
 * ExtractActionService.updateDatasourceAfterExtractAction_aroundBody34 with values from its state
 * array.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure35 extends AroundClosure {

  public ExtractActionService$AjcClosure35(Object[] state) {
    super(state);
  }

  /**
   * Nine slots are cast in the body's parameter order, with the DatasourceExtractActionResult at
   * index 4 and the JoinPoint at index 8. The boxed Integer and Boolean slots are passed
   * unconverted. The method returns null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.updateDatasourceAfterExtractAction_aroundBody34((ExtractActionService) state[0], (ExtractSessionAction) state[1], (IDatasource) state[2], (ExtractActionService.ExtractAction) state[3], (ExtractActionService.DatasourceExtractActionResult) state[4],
        (Integer) state[5], (Integer) state[6], (Boolean) state[7], (JoinPoint) state[8]);
    return null;
  }
}
