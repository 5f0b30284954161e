/*
 * Wraps one handleRedirectToOtherPodException call together with its request and response, so the
 * around advice can proceed into handleRedirectToOtherPodException_aroundBody42. Run restores the
 * seven captured values in slot order and returns the body's result as Object.
 */
package com.elverel.api.rest.util;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.site.exceptions.RedirectToOtherPodException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure43 extends AroundClosure {
   /**
    * The expected layout is the advice, the RedirectToOtherPodException, the language code, the
    * version, the request, the response and the join point.
    */
   public RestApiControllerAdvice$AjcClosure43(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      RestApiControllerAdvice aspectObject = (RestApiControllerAdvice) state[0];
      com.elverel.domain.site.exceptions.RedirectToOtherPodException e = (RedirectToOtherPodException) state[1];
      LanguageCode languageCode = (LanguageCode) state[2];
      RestApiVersion version = (RestApiVersion) state[3];
      HttpServletRequest request = (HttpServletRequest) state[4];
      HttpServletResponse response = (HttpServletResponse) state[5];
      // The join point comes last, after the servlet objects.
      org.aspectj.lang.JoinPoint joinPoint = (JoinPoint) state[6];
      Object result = RestApiControllerAdvice
            .handleRedirectToOtherPodException_aroundBody42(aspectObject, e, languageCode, version, request, response, joinPoint);
      return result;
   }
}
