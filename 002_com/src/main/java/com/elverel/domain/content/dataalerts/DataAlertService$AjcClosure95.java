/*
 * Wraps the call to isSystemOrSiteAdmin_aroundBody94 so around advice can resume it through run,
 * with the service, user and join point taken from state slots 0 to 2.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class DataAlertService$AjcClosure95 extends AroundClosure {
    public DataAlertService$AjcClosure95(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      DataAlertService _self = (DataAlertService) state[0];
      IAuthenticatedUser effectiveUser = (IAuthenticatedUser) state[1];
      JoinPoint joinPoint = (JoinPoint) state[2];
      // The primitive boolean result is boxed with Conversions.booleanObject to fit run's Object
      // return type.
      return Conversions.booleanObject(DataAlertService.isSystemOrSiteAdmin_aroundBody94(_self, effectiveUser, joinPoint));
    }
  }
