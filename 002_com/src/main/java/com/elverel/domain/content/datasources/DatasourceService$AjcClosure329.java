/*
 * Resumes an intercepted getConnectableDatasourceByLuid call, rebuilding its five arguments from
 * the captured state and returning the Datasource the body finds.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure329 extends AroundClosure {
   public DatasourceService$AjcClosure329(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The luid in slot 3 is a reference type, so it is cast straight to String with no
      // conversion.
      Datasource result = DatasourceService.getConnectableDatasourceByLuid_aroundBody328((DatasourceService)state[0], (DatasourceService)state[1], (IAuthenticatedUser)state[2], (String)state[3], (JoinPoint)state[4]);
      return result;
   }
}
