/*
 * Resumes an intercepted setDatasourceName call using only the captured state and ignoring the run
 * arguments. It returns null because the body runs only for its effect.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure337 extends AroundClosure {
   public DatasourceService$AjcClosure337(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      int datasourceId = Conversions.intValue(state[2]);
      // The name in slot 3 is passed on as is, with no null or empty check here.
      String name = (String)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      DatasourceService.setDatasourceName_aroundBody336(service, user, datasourceId, name, joinPoint);
      return null;
   }
}
