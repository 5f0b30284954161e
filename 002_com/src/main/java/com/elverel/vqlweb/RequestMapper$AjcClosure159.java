/*
 * Lets AspectJ around advice proceed with a captured downloadMetricsView_aroundBody158 call by
 * unpacking the stored arguments in run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure159 extends AroundClosure {
   public RequestMapper$AjcClosure159(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Casts mapper, user, String, request, response and join point from slots 0 to 5 in that
      // order.
      RequestMapper.downloadMetricsView_aroundBody158((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
      // The body method is void, so run returns null.
      return null;
   }
}
