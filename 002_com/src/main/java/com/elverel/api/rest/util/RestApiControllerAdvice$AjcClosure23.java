/*
 * Carries one handleThrottledApiException call, with its request and response, so the around
 * advice can proceed into handleThrottledApiException_aroundBody22. Run restores the seven
 * captured values in slot order and returns the body's result unchanged.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.ThrottledApiException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure23 extends AroundClosure {
   /**
    * Expects seven slots: the advice, the ThrottledApiException, the language code, the version,
    * the request, the response and the join point.
    */
   public RestApiControllerAdvice$AjcClosure23(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      com.elverel.domain.exceptions.ThrottledApiException e = (ThrottledApiException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      HttpServletRequest request = (HttpServletRequest) state[4];
      // Both servlet objects travel with this call, as they do in the method-not-supported,
      // media-type and pod-redirect closures.
      HttpServletResponse response = (HttpServletResponse) state[5];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[6];
      Object result = RestApiControllerAdvice
            .handleThrottledApiException_aroundBody22(aspectObject, e, languageCode, version, request, response, joinPoint);
      return result;
   }
}
