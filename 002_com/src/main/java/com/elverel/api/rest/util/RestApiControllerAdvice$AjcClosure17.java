/*
 * Carries one handleForbiddenException call whose exception is a ForbiddenOperationException. Run
 * unpacks the five slots and invokes handleForbiddenException_aroundBody16, which is distinct from
 * the _aroundBody12 variant that takes ForbiddenRestException.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure17 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure17(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      com.elverel.domain.exceptions.ForbiddenOperationException e = (ForbiddenOperationException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      // Run returns the body's result as Object, so any narrowing to the handler's own type
      // happens after run.
      Object result = RestApiControllerAdvice.handleForbiddenException_aroundBody16(aspectObject, e, languageCode, version, joinPoint);
      return result;
   }
}
