/*
 * Replays one handleJobAlreadyCompletedException call. Run casts the five captured values and
 * hands them to handleJobAlreadyCompletedException_aroundBody40, returning that method's result
 * unchanged.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.JobAlreadyCompletedException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure41 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure41(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // A null exception passes this cast, so this closure itself adds no check for a missing
      // exception.
      com.elverel.api.rest.exceptions.JobAlreadyCompletedException e = (JobAlreadyCompletedException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      // The slot order and the argument order match one to one.
      Object result = RestApiControllerAdvice.handleJobAlreadyCompletedException_aroundBody40(aspectObject, e, languageCode, version, joinPoint);
      return result;
   }
}
