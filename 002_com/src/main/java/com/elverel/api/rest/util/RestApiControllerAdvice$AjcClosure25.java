/*
 * Wraps one handleGenericInvalidPayloadException call. Run casts the five captured slots back to
 * their types and invokes handleGenericInvalidPayloadException_aroundBody24, passing the version
 * under the local name restApiVersion.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure25 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure25(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      // Slot 1 is typed only as Exception, so the cast accepts any exception subtype.
      java.lang.Exception ex = (Exception) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion restApiVersion = (RestApiVersion) state[3];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[4];
      Object result = RestApiControllerAdvice
            .handleGenericInvalidPayloadException_aroundBody24(aspectObject, ex, languageCode, restApiVersion, joinPoint);
      return result;
   }
}
