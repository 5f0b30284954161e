/*
 * Resumes an unknownRoute_aroundBody160 call for around advice; its state holds only four values:
 * mapper, request, response and join point.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure161 extends AroundClosure {
   public RequestMapper$AjcClosure161(Object[] args) {
      super(args);
   }

   /**
    * Declared without throws Throwable, so the body method called here can throw only unchecked
    * exceptions.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return RequestMapper.unknownRoute_aroundBody160((RequestMapper)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (JoinPoint)state[3]);
   }
}
