/*
 * Captures one permission-denied handler call as five values: the advice object, an Exception, the
 * language code, the version and the join point. Run forwards them to
 * handlePermissionDeniedException_aroundBody14 and returns its result.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure15 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure15(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // Slot 1 is typed only as Exception, so any exception subtype passes this cast.
      java.lang.Exception ex = (Exception) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice.handlePermissionDeniedException_aroundBody14(aspectObject, ex, languageCode, version, joinPoint);
      return result;
   }
}
