/*
 * Wraps a call to RestApiAppService.updateWorkbookTransactional_aroundBody6 as an AspectJ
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

public class RestApiAppService$AjcClosure7 extends AroundClosure {
   public RestApiAppService$AjcClosure7(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver comes from the os array passed to run; the version, user, workbook view and
      // model, unboxed int and boolean, Integer, Boolean and join point come from state 1 to 9.
      return RestApiAppService.updateWorkbookTransactional_aroundBody6((RestApiAppService)os[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (WorkbookType)state[3], (IWorkbook)state[4], Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), (Integer)state[7], (Boolean)state[8], (JoinPoint)state[9]);
   }
}
