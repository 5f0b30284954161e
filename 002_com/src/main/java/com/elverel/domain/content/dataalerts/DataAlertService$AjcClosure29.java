/*
 * Lets around advice proceed into getDataAlerts_aroundBody28: run unpacks six captured values from
 * the state array and returns the body's result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertService$AjcClosure29 extends AroundClosure {

  public DataAlertService$AjcClosure29(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // The args passed to run are ignored; every value, the target included, comes from state.
    Object result = DataAlertService.getDataAlerts_aroundBody28((DataAlertService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (List)state[3], (PagingParams)state[4], (JoinPoint)state[5]);
    return result;
  }
}
