/*
 * Resumes an intercepted isUserOwnerOfAnyDatasources call whose body takes two DatasourceService
 * values, the user, an int user id and the join point. All of these are read from the captured
 * state, and the boolean answer is boxed.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure333 extends AroundClosure {
   public DatasourceService$AjcClosure333(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      DatasourceService target = (DatasourceService)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      int userId = Conversions.intValue(state[3]);
      JoinPoint joinPoint = (JoinPoint)state[4];
      // Conversions.booleanObject boxes the primitive so it can leave run as an Object.
      boolean result = DatasourceService.isUserOwnerOfAnyDatasources_aroundBody332(service, target, user, userId, joinPoint);
      return Conversions.booleanObject(result);
   }
}
