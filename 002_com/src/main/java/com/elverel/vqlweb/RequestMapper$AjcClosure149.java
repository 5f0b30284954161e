/*
 * Packages a pending call to RequestMapper.getMaxFileUploadSize_aroundBody148 as an AspectJ
 * AroundClosure, so around advice can resume it by calling run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure149 extends AroundClosure {
   public RequestMapper$AjcClosure149(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Casts the state slots in a fixed order: mapper, user, String, request, response, join
      // point; any other order fails with ClassCastException.
      return RequestMapper.getMaxFileUploadSize_aroundBody148((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
   }
}
