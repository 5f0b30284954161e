/*
 * Resumes an intercepted updateDatasourceWithExtractParams call, passing the user, datasource id,
 * extract parameters and join point to the body. It returns null because the body has no result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure353 extends AroundClosure {
   public DatasourceService$AjcClosure353(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service comes from the run arguments rather than state slot 0, so proceed decides
      // which instance the body updates through.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      // The id is cast, not unboxed, so a null id reaches the body instead of failing here.
      Integer datasourceId = (Integer)state[2];
      ExtractParams extractParams = (ExtractParams)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      DatasourceService.updateDatasourceWithExtractParams_aroundBody352(service, user, datasourceId, extractParams, joinPoint);
      return null;
   }
}
