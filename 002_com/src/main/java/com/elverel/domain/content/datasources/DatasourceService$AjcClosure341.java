/*
 * Resumes an intercepted getPublishedExtracts call with every argument taken from the captured
 * state, and returns the body's raw List unchanged.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure341 extends AroundClosure {
   public DatasourceService$AjcClosure341(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      // The site id is boxed in slot 2 and is unboxed here by Conversions.intValue to match the
      // body's int parameter.
      int siteId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      List result = DatasourceService.getPublishedExtracts_aroundBody340(service, user, siteId, joinPoint);
      return result;
   }
}
