/*
 * Wraps a handleMultiStatusException call for a MultiStatusRestException. On run, it invokes
 * handleMultiStatusException_aroundBody52 with the advice instance, the exception, the version and
 * the join point.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.MultiStatusRestException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure53 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure53(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // There are only four slots here because there is no language code, so the version moves to
      // index 2 and the join point to index 3.
      com.elverel.api.rest.exceptions.MultiStatusRestException aggregateException = (MultiStatusRestException) state[1];
      RestApiVersion version = (RestApiVersion) state[2];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[3];
      Object result = RestApiControllerAdvice.handleMultiStatusException_aroundBody52(aspectObject, aggregateException, version, joinPoint);
      return result;
   }
}
