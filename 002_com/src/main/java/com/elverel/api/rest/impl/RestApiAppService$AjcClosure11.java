/*
 * Wraps a call to RestApiAppService.updateWorkbookTransactional_aroundBody10 as an AspectJ
 * AroundClosure, so around advice can proceed with the stored arguments.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RestApiAppService$AjcClosure11 extends AroundClosure {
   public RestApiAppService$AjcClosure11(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Two RestApiAppService values come from state[0] and state[1]; the version, user, workbook
      // view and model, unboxed int and boolean, Integer, Boolean and join point follow at 2 to
      // 10.
      return RestApiAppService.updateWorkbookTransactional_aroundBody10((RestApiAppService)state[0], (RestApiAppService)state[1], (RestApiVersion)state[2], (IAuthenticatedUser)state[3], (WorkbookType)state[4], (IWorkbook)state[5], Conversions.intValue(state[6]), Conversions.booleanValue(state[7]), (Integer)state[8], (Boolean)state[9], (JoinPoint)state[10]);
   }
}
