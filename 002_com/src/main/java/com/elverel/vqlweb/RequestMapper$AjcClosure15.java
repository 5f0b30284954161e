/*
 * Holds the arguments of a getSessionTempFile_aroundBody14 call in the AroundClosure state array
 * and replays them when around advice proceeds through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure15 extends AroundClosure {
   public RequestMapper$AjcClosure15(Object[] args) {
      super(args);
   }

   /**
    * The args parameter is ignored; only the array handed to the constructor is read.
    */
   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      RequestMapper.getSessionTempFile_aroundBody14((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
      // The body method returns void, so run returns null to fill its Object return type.
      return null;
   }
}
