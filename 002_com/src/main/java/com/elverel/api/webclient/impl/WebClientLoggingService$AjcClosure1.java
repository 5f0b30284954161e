/*
 * Lets the instrumentation advice proceed with recordNavigationTiming: run calls the static body
 * with the service, timing and join point stored in slots 0 to 2, then returns null because that
 * body returns void.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.NavigationTimingViewModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientLoggingService$AjcClosure1 extends AroundClosure
{
   public WebClientLoggingService$AjcClosure1(final Object[] args)
   {
      super(args);
   }

   public Object run(final Object[] args)
   {
      final Object[] state = super.state;

      WebClientLoggingService.recordNavigationTiming_aroundBody0(
          (WebClientLoggingService)state[0],
          (NavigationTimingViewModel)state[1],
          (JoinPoint)state[2]);

      return null;
   }
}
