/*
 * Carries one handleUnauthorizedException call together with its request and, on run, forwards it
 * to handleUnauthorizedException_aroundBody36.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.exceptions.UnauthorizedRestException;
import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure37 extends AroundClosure {
   public RestApiControllerAdvice$AjcClosure37(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      // The slot order differs from the sibling closures: the request sits at index 2, ahead of
      // the language code and the version, so an array built in the usual exception, language,
      // version order would not match these casts.
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      com.elverel.api.rest.exceptions.UnauthorizedRestException e = (UnauthorizedRestException) state[1];
      HttpServletRequest request = (HttpServletRequest) state[2];
      LanguageCode languageCode = (LanguageCode) state[3];
      RestApiVersion version = (RestApiVersion) state[4];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[5];
      // The body method also takes the request second, which matches the slot order.
      Object result = RestApiControllerAdvice.handleUnauthorizedException_aroundBody36(aspectObject, e, request, languageCode, version, joinPoint);
      return result;
   }
}
