/*
 * Lets AspectJ around advice proceed with a captured saveMetricsView_aroundBody156 call by
 * unpacking the stored arguments in run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure157 extends AroundClosure {
   public RequestMapper$AjcClosure157(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Slot 0 must be the RequestMapper instance, since the body method is static and receives
      // the target explicitly.
      RequestMapper.saveMetricsView_aroundBody156((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
      // Returns null because the body method yields no value.
      return null;
   }
}
