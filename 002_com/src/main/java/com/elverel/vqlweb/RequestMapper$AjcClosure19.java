/*
 * Resumes a publishSession_aroundBody18 call for around advice; slot 3 holds a Spring
 * MultipartHttpServletRequest rather than a plain servlet request.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class RequestMapper$AjcClosure19 extends AroundClosure {
   public RequestMapper$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // The cast to MultipartHttpServletRequest fails with ClassCastException if slot 3 holds a
      // non-multipart request; the result is returned as is.
      return RequestMapper.publishSession_aroundBody18((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (MultipartHttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
   }
}
