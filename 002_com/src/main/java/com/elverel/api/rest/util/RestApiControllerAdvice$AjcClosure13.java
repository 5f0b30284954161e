/*
 * Replays a forbidden-exception handler call through a static body method. The constructor takes a
 * five-slot array, and run casts each slot back to its type before the call, returning the body's
 * result unchanged as Object.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure13 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure13(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      // Unlike the closures that carry servlet objects, this state has no request or response, so
      // the join point sits at index 4.
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      com.elverel.api.rest.exceptions.ForbiddenRestException e = (ForbiddenRestException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice.handleForbiddenException_aroundBody12(aspectObject, e, languageCode, version, joinPoint);
      return result;
   }
}
