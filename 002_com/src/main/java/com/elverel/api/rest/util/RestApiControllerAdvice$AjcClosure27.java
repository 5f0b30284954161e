/*
 * Captures a handleUserGeneratedInvalidPayloadException call for a BadRequestRestException and
 * replays it through handleUserGeneratedInvalidPayloadException_aroundBody26 when run is invoked.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure27 extends AroundClosure {
   /**
    * The state layout is five slots: the advice, the exception, the language code, the version and
    * the join point.
    */
   public RestApiControllerAdvice$AjcClosure27(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // The same exception type also feeds the separate _aroundBody28 closure, so which body runs
      // depends only on which closure class was built.
      com.elverel.api.rest.exceptions.BadRequestRestException exception = (BadRequestRestException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion restApiVersion = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice
            .handleUserGeneratedInvalidPayloadException_aroundBody26(aspectObject, exception, languageCode, restApiVersion, joinPoint);
      return result;
   }
}
