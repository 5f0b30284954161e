/*
 * Resumes an intercepted deleteEmbeddedDatasources call for a workbook id and runs the body only
 * for its effect. It returns null because run must return an Object even when the body has no
 * result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure321 extends AroundClosure {
   public DatasourceService$AjcClosure321(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service instance comes from the arguments given to run, while the user, workbook id
      // and join point come from state slots 1 to 3.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      int workbookId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      DatasourceService.deleteEmbeddedDatasources_aroundBody320(service, user, workbookId, joinPoint);
      return null;
   }
}
