/*
 * Resumes an intercepted deleteEmbeddedDatasources call entirely from the captured state and
 * ignores the arguments given to run.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure323 extends AroundClosure {
   public DatasourceService$AjcClosure323(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      int workbookId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      // The body returns nothing, so run yields null to satisfy its Object return type.
      DatasourceService.deleteEmbeddedDatasources_aroundBody322(service, user, workbookId, joinPoint);
      return null;
   }
}
