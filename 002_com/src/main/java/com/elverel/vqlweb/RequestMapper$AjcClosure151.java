/*
 * Replays a captured createFileUpload_aroundBody150 call for AspectJ around advice, passing the
 * stored arguments through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure151 extends AroundClosure {
   public RequestMapper$AjcClosure151(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Here the String sits in slot 1 ahead of the user in slot 2, so the casts must follow this
      // body method's own parameter order.
      return RequestMapper.createFileUpload_aroundBody150((RequestMapper)state[0], (String)state[1], (IAuthenticatedUser)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
   }
}
