/*
 * Wraps a handleUserNotFoundException call for a UserNotFoundRestException. Run pulls the advice
 * instance, the exception, the language code, the version and the join point from slots 0 to 4 and
 * invokes handleUserNotFoundException_aroundBody38.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.UserNotFoundRestException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure39 extends AroundClosure {
   /**
    * The array passed here becomes the closure's state, and nothing else is stored.
    */
   public RestApiControllerAdvice$AjcClosure39(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      com.elverel.api.rest.exceptions.UserNotFoundRestException e = (UserNotFoundRestException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice.handleUserNotFoundException_aroundBody38(aspectObject, e, languageCode, version, joinPoint);
      return result;
   }
}
