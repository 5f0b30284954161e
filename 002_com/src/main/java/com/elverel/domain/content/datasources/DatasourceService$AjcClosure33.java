/*
 * Resumes an intercepted getPublishedDatasourcesByWorkbookId call and returns the raw List the
 * body builds for the given workbook id.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure33 extends AroundClosure {
   public DatasourceService$AjcClosure33(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service comes from the run arguments, so proceed may supply the instance; state slot 0
      // is not read.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      // The workbook id is unboxed from state slot 2 to the int the body takes.
      int workbookId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      List result = DatasourceService.getPublishedDatasourcesByWorkbookId_aroundBody32(service, user, workbookId, joinPoint);
      return result;
   }
}
