/*
 * Lets AspectJ around advice proceed with a site-id lookup for an authenticated user by replaying
 * the call from the captured state array.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure153 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure153(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The int result is boxed with Conversions.intObject because run must return an Object.
      return Conversions.intObject(PublishWorkbookAction.getSiteId_aroundBody152((PublishWorkbookAction)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]));
   }
}
