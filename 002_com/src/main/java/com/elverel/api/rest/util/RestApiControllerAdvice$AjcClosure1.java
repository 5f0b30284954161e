/*
 * Wraps one call to the method-not-supported handler body so the around advice can proceed with it
 * later. The constructor captures seven values, and run unpacks them by fixed index and passes
 * them, in the same order, to a static body method on RestApiControllerAdvice, returning whatever
 * that method returns.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.HttpRequestMethodNotSupportedException;

public class RestApiControllerAdvice$AjcClosure1 extends AroundClosure {
   /**
    * AroundClosure keeps this array as its state field, so the slots must already follow the order
    * run reads them in.
    */
   public RestApiControllerAdvice$AjcClosure1(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      // Slot 6 holds the join point; a value in the wrong slot fails at its cast with
      // ClassCastException.
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      org.springframework.web.HttpRequestMethodNotSupportedException e = (HttpRequestMethodNotSupportedException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      HttpServletRequest request = (HttpServletRequest) state[4];
      javax.servlet.http.HttpServletResponse response = (HttpServletResponse) state[5];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[6];
      Object result = RestApiControllerAdvice
            .handleMethodNotFoundException_aroundBody0(aspectObject, e, languageCode, version, request, response, joinPoint);
      return result;
   }
}
