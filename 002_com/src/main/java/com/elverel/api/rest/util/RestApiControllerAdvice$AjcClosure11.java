/*
 * Holds the arguments of one handleNoAcceptableMediaType call so that run can replay it when the
 * around advice proceeds. Slots 0 to 6 hold the advice instance, the exception, the language code,
 * the version, the request, the response and the join point.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure11 extends AroundClosure {
   /**
    * The order of the caller's array is the contract, because run reads it by index with no length
    * check.
    */
   public RestApiControllerAdvice$AjcClosure11(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      Exception ex = (Exception) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      HttpServletRequest request = (HttpServletRequest) state[4];
      javax.servlet.http.HttpServletResponse response = (HttpServletResponse) state[5];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[6];
      // The advice instance is passed in explicitly because the body method is static.
      Object result = RestApiControllerAdvice
            .handleNoAcceptableMediaType_aroundBody10(aspectObject, ex, languageCode, version, request, response, joinPoint);
      return result;
   }
}
