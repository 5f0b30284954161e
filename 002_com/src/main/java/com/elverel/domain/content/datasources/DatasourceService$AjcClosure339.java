/*
 * Resumes an intercepted getPublishedExtracts call for a site id and returns the raw List the body
 * produces.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure339 extends AroundClosure {
   public DatasourceService$AjcClosure339(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service comes from the run arguments, while the user, site id and join point come from
      // state slots 1 to 3, leaving slot 0 unread.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      int siteId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      List result = DatasourceService.getPublishedExtracts_aroundBody338(service, user, siteId, joinPoint);
      return result;
   }
}
