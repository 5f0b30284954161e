/*
 * Replays one handleArgumentMisMatchException call for a Spring
 * MethodArgumentTypeMismatchException that carries the response but not the request. Run unpacks
 * six slots and calls handleArgumentMisMatchException_aroundBody6.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

public class RestApiControllerAdvice$AjcClosure7 extends AroundClosure {
   /**
    * Slot 4 must be the HttpServletResponse and slot 5 the join point; unlike the closures that
    * carry a request, nothing request-typed is stored here.
    */
   public RestApiControllerAdvice$AjcClosure7(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      org.springframework.web.method.annotation.MethodArgumentTypeMismatchException ex = (MethodArgumentTypeMismatchException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      javax.servlet.http.HttpServletResponse response = (HttpServletResponse) state[4];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[5];
      // The body's result is returned as Object without change.
      Object result = RestApiControllerAdvice
            .handleArgumentMisMatchException_aroundBody6(aspectObject, ex, languageCode, version, response, joinPoint);
      return result;
   }
}
