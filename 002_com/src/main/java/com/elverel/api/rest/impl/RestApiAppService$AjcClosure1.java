/*
 * Wraps a call to RestApiAppService.updateDatasourceTransactional_aroundBody0 as an AspectJ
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

public class RestApiAppService$AjcClosure1 extends AroundClosure {
   public RestApiAppService$AjcClosure1(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver comes from the os array passed to run; the user, datasource view and model,
      // unboxed int and boolean, strings, version and join point come from state positions 1 to
      // 10.
      return RestApiAppService.updateDatasourceTransactional_aroundBody0((RestApiAppService)os[0], (IAuthenticatedUser)state[1], (DataSourceType)state[2], (IDatasource)state[3], Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (String)state[6], (Boolean)state[7], (RestApiVersion)state[8], (String)state[9], (JoinPoint)state[10]);
   }
}
