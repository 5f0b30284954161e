/*
 * Captures a handleInvalidFilterParamException call whose exception is a SearchServiceException.
 * On run, it calls handleInvalidFilterParamException_aroundBody44 with the five values read back
 * from state.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.SearchServiceException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure45 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure45(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // Slot 1 is typed as SearchServiceException, so only that type or one of its subtypes is
      // accepted there.
      com.elverel.domain.exceptions.SearchServiceException e = (SearchServiceException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice.handleInvalidFilterParamException_aroundBody44(aspectObject, e, languageCode, version, joinPoint);
      return result;
   }
}
