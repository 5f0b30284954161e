/*
 * Resumes an intercepted getUserId call on the authenticated user for AspectJ around advice.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure275 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure275(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // getUserId yields an int, which Conversions.intObject wraps as an Integer for the Object
      // return. The advice that called proceed receives that boxed value, for example 7 as Integer
      // 7.
      return Conversions.intObject(PublishWorkbookAction.getUserId_aroundBody274(action, user, joinPoint));
   }
}
