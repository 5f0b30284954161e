/*
 * Wraps the call to isExplorerNonOwner_aroundBody96 so around advice can resume it through run,
 * reading the service, user, data alert entity and join point from state slots 0 to 3.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class DataAlertService$AjcClosure97 extends AroundClosure {
    public DataAlertService$AjcClosure97(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      DataAlertService _self = (DataAlertService) state[0];
      IAuthenticatedUser effectiveUser = (IAuthenticatedUser) state[1];
      com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2];
      JoinPoint joinPoint = (JoinPoint) state[3];
      // The boolean answer is boxed because run returns Object.
      return Conversions.booleanObject(DataAlertService.isExplorerNonOwner_aroundBody96(_self, effectiveUser, dataAlert, joinPoint));
    }
  }
