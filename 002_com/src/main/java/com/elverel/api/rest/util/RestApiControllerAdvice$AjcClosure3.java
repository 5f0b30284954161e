/*
 * Holds one handleGenericException call (the advice instance, an Exception, the language code, the
 * version and the join point). Run forwards these to the static handleGenericException_aroundBody2
 * and returns its result as Object.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure3 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure3(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // Any Exception subtype passes this cast, but an Error in slot 1 would fail it.
      java.lang.Exception e = (Exception) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice.handleGenericException_aroundBody2(aspectObject, e, languageCode, version, joinPoint);
      return result;
   }
}
