/*
 * Wraps the call to serializeDataAlert_aroundBody8 so around advice can resume it through run;
 * unlike the other serialize closures, its state has eight slots because the body takes a leading
 * service argument before _self.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

  public class DataAlertService$AjcClosure9 extends AroundClosure {
    public DataAlertService$AjcClosure9(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      // Slot 0 holds the service passed as the body's first argument and slot 1 the instance
      // passed as _self; both are cast to DataAlertService.
      DataAlertService service = (DataAlertService) state[0];
      DataAlertService _self = (DataAlertService) state[1];
      IAuthenticatedUser recipient = (IAuthenticatedUser) state[2];
      String alertName = (String) state[3];
      String cadence = (String) state[4];
      IView topLevelView = (IView) state[5];
      ICustomizedView mostRecentCustomizedView = (ICustomizedView) state[6];
      JoinPoint joinPoint = (JoinPoint) state[7];
      return DataAlertService.serializeDataAlert_aroundBody8(service, _self, recipient, alertName, cadence, topLevelView, mostRecentCustomizedView, joinPoint);
    }
  }
