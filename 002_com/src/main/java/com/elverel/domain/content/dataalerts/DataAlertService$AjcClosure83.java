/*
 * Wraps the call to deleteDataAlert_aroundBody82 so around advice can resume it through run; the
 * body returns nothing, so run always yields null.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class DataAlertService$AjcClosure83 extends AroundClosure {
    public DataAlertService$AjcClosure83(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      DataAlertService _self = (DataAlertService) args[0];
      IAuthenticatedUser admin = (IAuthenticatedUser) state[1];
      // The alert id is kept boxed in state and unboxed here with Conversions.intValue.
      int dataAlertId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint) state[3];
       DataAlertService.deleteDataAlert_aroundBody82(_self, admin, dataAlertId, joinPoint);
      return null;
    }
  }
