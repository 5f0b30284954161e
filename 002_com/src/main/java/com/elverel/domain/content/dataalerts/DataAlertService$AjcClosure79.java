/*
 * Wraps the call to serializeDataAlert_aroundBody78 so around advice can resume it through run;
 * state holds the captured arguments in fixed slots 1 to 6, and that order must match how they
 * were stored.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

  public class DataAlertService$AjcClosure79 extends AroundClosure {
    public DataAlertService$AjcClosure79(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      // The service is read from slot 0 of the array handed to run, not from state, so that array
      // must carry it there.
      DataAlertService _self = (DataAlertService) args[0];
      IAuthenticatedUser recipient = (IAuthenticatedUser) state[1];
      String alertName = (String) state[2];
      String cadence = (String) state[3];
      IView topLevelView = (IView) state[4];
      ICustomizedView mostRecentCustomizedView = (ICustomizedView) state[5];
      JoinPoint joinPoint = (JoinPoint) state[6];
      return DataAlertService.serializeDataAlert_aroundBody78(_self, recipient, alertName, cadence, topLevelView, mostRecentCustomizedView, joinPoint);
    }
  }
