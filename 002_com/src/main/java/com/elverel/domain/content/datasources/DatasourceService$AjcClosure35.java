/*
 * Resumes an intercepted getPublishedDatasourcesByWorkbookId call using only the captured state,
 * ignoring the run arguments, and returns the body's raw List.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure35 extends AroundClosure {
   public DatasourceService$AjcClosure35(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      // Conversions.intValue converts the boxed workbook id in slot 2 to the primitive int the
      // body takes.
      int workbookId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      List result = DatasourceService.getPublishedDatasourcesByWorkbookId_aroundBody34(service, user, workbookId, joinPoint);
      return result;
   }
}
