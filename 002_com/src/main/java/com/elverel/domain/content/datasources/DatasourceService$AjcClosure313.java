/*
 * Resumes an intercepted isUserOwnerOfAnyDatasources call. The user, int user id and join point
 * come from the captured state, and the boolean answer is boxed so run can return it as an Object.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure313 extends AroundClosure {
   public DatasourceService$AjcClosure313(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service is read from the run arguments rather than state slot 0, so the instance given
      // to proceed is the one the body runs against.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      int userId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      boolean result = DatasourceService.isUserOwnerOfAnyDatasources_aroundBody312(service, user, userId, joinPoint);
      return Conversions.booleanObject(result);
   }
}
