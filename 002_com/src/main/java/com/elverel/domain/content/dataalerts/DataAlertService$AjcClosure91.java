/*
 * Wraps the call to addUsersToDataAlert_aroundBody90 so around advice can resume it through run;
 * the body yields no value, so run returns null.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class DataAlertService$AjcClosure91 extends AroundClosure {
    public DataAlertService$AjcClosure91(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      // The service comes from slot 0 of the array given to run, while the other arguments come
      // from state slots 1 to 4.
      DataAlertService _self = (DataAlertService) args[0];
      IAuthenticatedUser currentUser = (IAuthenticatedUser) state[1];
      int dataAlertId = Conversions.intValue(state[2]);
      Set userIds = (Set) state[3];
      JoinPoint joinPoint = (JoinPoint) state[4];
      DataAlertService.addUsersToDataAlert_aroundBody90(_self, currentUser, dataAlertId, userIds, joinPoint);
      return null;
    }
  }
