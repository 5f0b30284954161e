/*
 * Stores one handleNativeException call (the advice instance, a NativeException, the language
 * code, the version and the join point) so that run can later invoke
 * handleNativeException_aroundBody18 with exactly those values.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exception.NativeException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Has no fields of its own; everything lives in the inherited state array passed to the
 * constructor.
 */
public class RestApiControllerAdvice$AjcClosure19 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure19(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // If slot 1 holds anything other than a NativeException, including another exception type,
      // this line throws ClassCastException; a null passes the cast.
      com.elverel.domain.exception.NativeException nativeException = (NativeException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice.handleNativeException_aroundBody18(aspectObject, nativeException, languageCode, version, joinPoint);
      return result;
   }
}
