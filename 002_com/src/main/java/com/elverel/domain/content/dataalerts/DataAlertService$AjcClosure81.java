/*
 * Wraps the call to serializeDataAlert_aroundBody80 so around advice can resume it through run,
 * returning the body's result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

  public class DataAlertService$AjcClosure81 extends AroundClosure {
    public DataAlertService$AjcClosure81(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      // Unlike the closure that takes its target from run's arguments, every value here, including
      // the service at slot 0, comes from the stored state, so the array given to run is not read.
      DataAlertService _self = (DataAlertService) state[0];
      IAuthenticatedUser recipient = (IAuthenticatedUser) state[1];
      String alertName = (String) state[2];
      String cadence = (String) state[3];
      IView topLevelView = (IView) state[4];
      ICustomizedView mostRecentCustomizedView = (ICustomizedView) state[5];
      JoinPoint joinPoint = (JoinPoint) state[6];
      return DataAlertService.serializeDataAlert_aroundBody80(_self, recipient, alertName, cadence, topLevelView, mostRecentCustomizedView, joinPoint);
    }
  }
