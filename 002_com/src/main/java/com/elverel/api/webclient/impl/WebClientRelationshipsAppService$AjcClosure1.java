/*
 * Closure that lets InstrumentationAspect proceed into the real email-sending work:
 * sendImpactAnalysisEmails fills its state array, and run unpacks it and calls the static
 * sendImpactAnalysisEmails_aroundBody0.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRelationshipsAppService$AjcClosure1 extends AroundClosure {

   public WebClientRelationshipsAppService$AjcClosure1(Object[] state) {
      super(state);
   }

   /**
    * Declares Throwable so the IOException from the body passes out unwrapped.
    */
   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Slot order matches the array built in sendImpactAnalysisEmails: service at 0, the six
      // arguments at 1 to 6, join point at 7; args is not read.
      WebClientRelationshipsAppService ajc$this = (WebClientRelationshipsAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String contentType = (String)state[2];
      String contentId = (String)state[3];
      String messageSubject = (String)state[4];
      String messageBody = (String)state[5];
      List userIds = (List)state[6];
      JoinPoint thisJoinPoint = (JoinPoint)state[7];
      WebClientRelationshipsAppService.sendImpactAnalysisEmails_aroundBody0(ajc$this, user, contentType, contentId, messageSubject, messageBody, userIds, thisJoinPoint);
      // The body returns nothing, so run yields null.
      return null;
   }
}
