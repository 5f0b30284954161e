/*
 * Resumes an intercepted getDatasourcesInProjectsCount call using only the captured state,
 * ignoring the args given to run, and returns the int count boxed as an Integer.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure319 extends AroundClosure {
   public DatasourceService$AjcClosure319(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      // The raw List cast checks only that slot 2 holds a List or null; the element types are not
      // checked here.
      List projectIds = (List)state[2];
      JoinPoint joinPoint = (JoinPoint)state[3];
      int count = DatasourceService.getDatasourcesInProjectsCount_aroundBody318(service, user, projectIds, joinPoint);
      return Conversions.intObject(count);
   }
}
