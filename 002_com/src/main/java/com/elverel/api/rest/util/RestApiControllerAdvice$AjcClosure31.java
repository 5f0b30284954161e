/*
 * Wraps one handleInvalidSessionException call that carries the request but not the response. Run
 * reads six slots and calls handleInvalidSessionException_aroundBody30 with them.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure31 extends AroundClosure {
   /**
    * Slot 4 must hold the HttpServletRequest, and slot 5 must hold the join point.
    */
   public RestApiControllerAdvice$AjcClosure31(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // This slot is typed as Exception, so any exception subtype is accepted here.
      java.lang.Exception ex = (Exception) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      HttpServletRequest request = (HttpServletRequest) state[4];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[5];
      Object result = RestApiControllerAdvice
            .handleInvalidSessionException_aroundBody30(aspectObject, ex, languageCode, version, request, joinPoint);
      return result;
   }
}
