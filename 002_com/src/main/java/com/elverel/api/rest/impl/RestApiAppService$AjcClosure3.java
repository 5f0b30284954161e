/*
 * Wraps a call to RestApiAppService.updateDatasourceTransactional_aroundBody2 as an AspectJ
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

public class RestApiAppService$AjcClosure3 extends AroundClosure {
   public RestApiAppService$AjcClosure3(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Every argument comes from the stored state: the receiver at 0, then the user, datasource
      // view and model, unboxed int and boolean, strings, version and join point at 1 to 10.
      return RestApiAppService.updateDatasourceTransactional_aroundBody2((RestApiAppService)state[0], (IAuthenticatedUser)state[1], (DataSourceType)state[2], (IDatasource)state[3], Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (String)state[6], (Boolean)state[7], (RestApiVersion)state[8], (String)state[9], (JoinPoint)state[10]);
   }
}
