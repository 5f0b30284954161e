/*
 * Resumes an intercepted transferDatasourcesOwnership call. It hands two DatasourceService values,
 * the acting user, two int user ids and the join point to the body. It returns null because the
 * body has no result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure331 extends AroundClosure {
   public DatasourceService$AjcClosure331(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      DatasourceService target = (DatasourceService)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      // Slot order must match the body's parameters: slot 3 is passed as the from id and slot 4 as
      // the to id, so swapping the slots swaps the two ids.
      int fromUserId = Conversions.intValue(state[3]);
      int toUserId = Conversions.intValue(state[4]);
      JoinPoint joinPoint = (JoinPoint)state[5];
      DatasourceService.transferDatasourcesOwnership_aroundBody330(service, target, user, fromUserId, toUserId, joinPoint);
      return null;
   }
}
