/*
 * Resumes an intercepted getDatasourcesInProjectsCount call, passing the user, the raw project id
 * list and the join point to the body, and boxes the int count into an Integer for the caller.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure317 extends AroundClosure {
   public DatasourceService$AjcClosure317(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service comes from the run arguments, which lets proceed supply the instance; the rest
      // is read from the captured state starting at slot 1.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      List projectIds = (List)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      int count = DatasourceService.getDatasourcesInProjectsCount_aroundBody316(service, user, projectIds, joinPoint);
      return Conversions.intObject(count);
   }
}
