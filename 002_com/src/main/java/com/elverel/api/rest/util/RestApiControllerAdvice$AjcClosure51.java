/*
 * Replays one handleAggregateRestException call. Run reads the AggregateRestException, the
 * language code, the version and the join point that follow the advice instance in slot 0, then
 * invokes handleAggregateRestException_aroundBody50 with them.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.AggregateRestException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure51 extends AroundClosure {
   /**
    * The array needs at least five slots, with the join point at index 4.
    */
   public RestApiControllerAdvice$AjcClosure51(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      com.elverel.api.rest.exceptions.AggregateRestException aggregateException = (AggregateRestException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice
            .handleAggregateRestException_aroundBody50(aspectObject, aggregateException, languageCode, version, joinPoint);
      // Whatever the body returns, including null, is returned unchanged.
      return result;
   }
}
