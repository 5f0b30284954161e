/*
 * Wraps the call to addingOthers_aroundBody98 so around advice can resume it through run; this
 * body takes no user argument, so state holds only the service, alert id, user set and join point.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class DataAlertService$AjcClosure99 extends AroundClosure {
    public DataAlertService$AjcClosure99(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      DataAlertService _self = (DataAlertService) state[0];
      int dataAlertId = Conversions.intValue(state[1]);
      Set users = (Set) state[2];
      JoinPoint joinPoint = (JoinPoint) state[3];
      return Conversions.booleanObject(DataAlertService.addingOthers_aroundBody98(_self, dataAlertId, users, joinPoint));
    }
  }
