/*
 * Lets around advice proceed into serializeDataAlert_aroundBody48 with eight captured state
 * values.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertService$AjcClosure49 extends AroundClosure {

  public DataAlertService$AjcClosure49(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Slots 0 and 1 both hold a DataAlertService, passed as the body's first two arguments, and
    // slots 3 and 4 hold its two Strings in that order.
    Object result = DataAlertService.serializeDataAlert_aroundBody48((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2], (String)state[3], (String)state[4], (IView)state[5], (ICustomizedView)state[6], (JoinPoint)state[7]);
    return result;
  }
}
