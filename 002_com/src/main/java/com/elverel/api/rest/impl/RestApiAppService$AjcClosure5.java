/*
 * Wraps a call to RestApiAppService.updateDatasourceTransactional_aroundBody4 as an AspectJ
 * AroundClosure, so around advice can proceed with the stored arguments.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RestApiAppService$AjcClosure5 extends AroundClosure {
   public RestApiAppService$AjcClosure5(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Two RestApiAppService values come from state[0] and state[1]; the user, datasource view
      // and model, unboxed int and boolean, strings, version and join point follow at 2 to 11.
      return RestApiAppService.updateDatasourceTransactional_aroundBody4((RestApiAppService)state[0], (RestApiAppService)state[1], (IAuthenticatedUser)state[2], (DataSourceType)state[3], (IDatasource)state[4], Conversions.intValue(state[5]), Conversions.booleanValue(state[6]), (String)state[7], (Boolean)state[8], (RestApiVersion)state[9], (String)state[10], (JoinPoint)state[11]);
   }
}
