/*
 * Lets around advice proceed into getDataAlertIdsForWorkbooks_aroundBody36 with seven captured
 * state values, returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure37 extends AroundClosure {

  public DataAlertService$AjcClosure37(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    // Ints sit at slots 2, 4 and 5 with the Set at slot 3, so inserting a parameter shifts every
    // later index.
    Object result = DataAlertService.getDataAlertIdsForWorkbooks_aroundBody36((DataAlertService)state[0], (IAuthenticatedUser)state[1],Conversions.intValue(state[2]), (Set)state[3],Conversions.intValue(state[4]),Conversions.intValue(state[5]), (JoinPoint)state[6]);
    return result;
  }
}
