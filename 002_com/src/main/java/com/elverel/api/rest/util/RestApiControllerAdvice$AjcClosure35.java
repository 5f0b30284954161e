/*
 * Replays one handleResourceConflictException call. The five captured values come back out of the
 * state array by index and go to handleResourceConflictException_aroundBody34, and run passes that
 * method's return value straight back.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure35 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure35(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // Only a ResourceConflictRestException, one of its subtypes, or null survives this cast.
      com.elverel.api.rest.exceptions.ResourceConflictRestException exception = (ResourceConflictRestException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      // The advice instance leads the argument list because the body method is static.
      Object result = RestApiControllerAdvice.handleResourceConflictException_aroundBody34(aspectObject, exception, languageCode, version, joinPoint);
      return result;
   }
}
