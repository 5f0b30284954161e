/*
 * Wraps the call to deleteDataAlert_aroundBody84 so around advice can resume it through run, with
 * every argument, including the service at slot 0, taken from the stored state.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class DataAlertService$AjcClosure85 extends AroundClosure {
    public DataAlertService$AjcClosure85(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      DataAlertService _self = (DataAlertService) state[0];
      IAuthenticatedUser admin = (IAuthenticatedUser) state[1];
      int dataAlertId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint) state[3];
       DataAlertService.deleteDataAlert_aroundBody84(_self, admin, dataAlertId, joinPoint);
      // The deletion body yields no value, so run returns null as its result.
      return null;
    }
  }
