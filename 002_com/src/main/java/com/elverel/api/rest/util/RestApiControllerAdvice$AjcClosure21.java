/*
 * Replays a handlePageNotFoundException call for a NoHandlerFoundException that carries the
 * request but not the response. Run reads six slots and hands them to
 * handlePageNotFoundException_aroundBody20.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.servlet.NoHandlerFoundException;

public class RestApiControllerAdvice$AjcClosure21 extends AroundClosure {
   /**
    * The six-element array must place the request at index 4 and the join point at index 5.
    */
   public RestApiControllerAdvice$AjcClosure21(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      org.springframework.web.servlet.NoHandlerFoundException ex = (NoHandlerFoundException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      HttpServletRequest request = (HttpServletRequest) state[4];
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[5];
      // The argument order mirrors the slot order, so the body method sees the values exactly as
      // they were captured.
      Object result = RestApiControllerAdvice.handlePageNotFoundException_aroundBody20(aspectObject, ex, languageCode, version, request, joinPoint);
      return result;
   }
}
