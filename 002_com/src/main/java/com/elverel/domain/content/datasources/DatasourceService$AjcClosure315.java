/*
 * Resumes an intercepted isUserOwnerOfAnyDatasources call by rebuilding every argument, the
 * service included, from the captured state array, then boxing the boolean result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure315 extends AroundClosure {
   public DatasourceService$AjcClosure315(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Here the service is the instance captured with the call, and run never reads its own args
      // parameter.
      DatasourceService service = (DatasourceService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      int userId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      boolean result = DatasourceService.isUserOwnerOfAnyDatasources_aroundBody314(service, user, userId, joinPoint);
      return Conversions.booleanObject(result);
   }
}
