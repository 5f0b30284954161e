/*
 * Wraps one handleNotReadableHttpRequestException call for a Spring
 * HttpMessageNotReadableException. Run casts the five stored values back and calls
 * handleNotReadableHttpRequestException_aroundBody48.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.http.converter.HttpMessageNotReadableException;

public class RestApiControllerAdvice$AjcClosure49 extends AroundClosure {
   /**
    * The layout is the advice object, the exception, the language code, the version and the join
    * point, in slots 0 to 4.
    */
   public RestApiControllerAdvice$AjcClosure49(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      org.springframework.http.converter.HttpMessageNotReadableException ex = (HttpMessageNotReadableException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      // The static body receives the advice instance first because it has no this, and its Object
      // result is returned as is.
      Object result = RestApiControllerAdvice.handleNotReadableHttpRequestException_aroundBody48(aspectObject, ex, languageCode, version, joinPoint);
      return result;
   }
}
