/*
 * Wraps the call to addUsersToDataAlert_aroundBody92 so around advice can resume it through run,
 * reading the service, current user, alert id, user id set and join point from state slots 0 to 4.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class DataAlertService$AjcClosure93 extends AroundClosure {
    public DataAlertService$AjcClosure93(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      DataAlertService _self = (DataAlertService) state[0];
      IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1];
      int dataAlertId = Conversions.intValue(state[2]);
      Set userIds = (Set) state[3];
      JoinPoint joinPoint = (JoinPoint) state[4];
      // The body returns no value, so run answers null.
      DataAlertService.addUsersToDataAlert_aroundBody92(_self, currentUser, dataAlertId, userIds, joinPoint);
      return null;
    }
  }
