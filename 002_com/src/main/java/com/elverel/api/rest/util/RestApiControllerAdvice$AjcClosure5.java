/*
 * Carries one handleGenericRestException call for a RestException and replays it through
 * handleGenericRestException_aroundBody4 when run executes, using the five values captured at
 * construction.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.RestException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure5 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure5(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // Any RestException subtype passes this cast, while other exception types raise
      // ClassCastException.
      com.elverel.api.rest.exceptions.RestException e = (RestException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      // The body's result is handed back unchanged.
      Object result = RestApiControllerAdvice.handleGenericRestException_aroundBody4(aspectObject, e, languageCode, version, joinPoint);
      return result;
   }
}
