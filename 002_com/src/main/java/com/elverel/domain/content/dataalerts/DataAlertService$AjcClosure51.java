/*
 * Lets around advice proceed into serializeDataAlert_aroundBody50 with eight captured state
 * values, returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertService$AjcClosure51 extends AroundClosure {

  public DataAlertService$AjcClosure51(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // The slot layout matches DataAlertService$AjcClosure49: two DataAlertService slots first,
    // then user, two Strings, IView, ICustomizedView and JoinPoint.
    Object result = DataAlertService.serializeDataAlert_aroundBody50((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2], (String)state[3], (String)state[4], (IView)state[5], (ICustomizedView)state[6], (JoinPoint)state[7]);
    return result;
  }
}
