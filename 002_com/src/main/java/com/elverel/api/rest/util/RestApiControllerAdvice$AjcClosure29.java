/*
 * Replays a handleInvalidPayloadException call whose exception is a BadRequestRestException. Run
 * unpacks five slots and passes them to handleInvalidPayloadException_aroundBody28, returning its
 * result.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure29 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure29(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      com.elverel.api.rest.exceptions.BadRequestRestException exception = (BadRequestRestException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion restApiVersion = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      // This closure has the same argument shape as the user-generated payload closure but targets
      // a different body method, so the two classes are not interchangeable.
      Object result = RestApiControllerAdvice.handleInvalidPayloadException_aroundBody28(aspectObject, exception, languageCode, restApiVersion, joinPoint);
      return result;
   }
}
