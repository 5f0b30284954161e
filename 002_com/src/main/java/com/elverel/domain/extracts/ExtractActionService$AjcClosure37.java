/*
 * When around advice proceeds, this AroundClosure calls
 * ExtractActionService.createDatasourceXMLFromExtractFile_aroundBody36 and passes back its return
 * value.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractActionService$AjcClosure37 extends AroundClosure {

  public ExtractActionService$AjcClosure37(Object[] state) {
    super(state);
  }

  /**
   * The state holds the service, three Strings around an IUser at index 3, and the JoinPoint at
   * index 5. The args parameter is ignored.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    return ExtractActionService.createDatasourceXMLFromExtractFile_aroundBody36((ExtractActionService) state[0], (String) state[1], (String) state[2], (IUser) state[3], (String) state[4], (JoinPoint) state[5]);
  }
}
