/*
 * Resumes an intercepted updateDatasourceWithExtractParams call with every argument taken from the
 * captured state, ignoring the run arguments, and returns null after the body runs.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure355 extends AroundClosure {
   public DatasourceService$AjcClosure355(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      // The id is kept as an Integer, so null passes through unchanged, and the ExtractParams in
      // slot 3 is handed over as is.
      Integer datasourceId = (Integer)state[2];
      ExtractParams extractParams = (ExtractParams)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      DatasourceService.updateDatasourceWithExtractParams_aroundBody354(service, user, datasourceId, extractParams, joinPoint);
      return null;
   }
}
