/*
 * Wraps the call to getUserRecipientsCountForDataAlert_aroundBody88 so around advice can resume it
 * through run, taking the service, admin, site id and join point from state slots 0 to 3.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class DataAlertService$AjcClosure89 extends AroundClosure {
    public DataAlertService$AjcClosure89(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      DataAlertService _self = (DataAlertService) state[0];
      IAuthenticatedUser admin = (IAuthenticatedUser) state[1];
      Integer searchSiteId = (Integer) state[2];
      JoinPoint joinPoint = (JoinPoint) state[3];
      // The body returns a primitive int, which Conversions.intObject boxes because run must
      // return an Object.
      return Conversions.intObject(DataAlertService.getUserRecipientsCountForDataAlert_aroundBody88(_self, admin, searchSiteId, joinPoint));
    }
  }
