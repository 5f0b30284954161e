/*
 * Replays a handleInvalidHttpRequestException call for a Spring HttpMessageConversionException.
 * Run unpacks five slots and invokes handleInvalidHttpRequestException_aroundBody46, returning its
 * result.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.http.converter.HttpMessageConversionException;

public class RestApiControllerAdvice$AjcClosure47 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure47(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // HttpMessageConversionException is the parent of HttpMessageNotReadableException, so a
      // not-readable exception would also pass this cast, even though that type has its own
      // closure with a different body method.
      org.springframework.http.converter.HttpMessageConversionException ex = (HttpMessageConversionException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice.handleInvalidHttpRequestException_aroundBody46(aspectObject, ex, languageCode, version, joinPoint);
      return result;
   }
}
