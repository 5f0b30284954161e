/*
 * Carries the arguments of one getViewData call so the instrumentation aspect can run the export
 * when it proceeds. run ignores its own argument and reads the stored state array by position,
 * unboxing the view ID and the device flag, then calls ViewDataService.getViewDataBody with the
 * service instance and the join point.
 */
package com.elverel.domain.vizexport.viewdata;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDataService$AjcClosure1 extends AroundClosure
{
  public ViewDataService$AjcClosure1(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = super.state;
    return ViewDataService.getViewDataBody((ViewDataService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (Locale) state[4], (String) state[5], (Integer) state[6], (Date) state[7], Conversions.booleanValue(state[8]), (JoinPoint) state[9]);
  }
}
