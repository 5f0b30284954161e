/*
 * Closure for getSiteId: run reads the PublishingHelperService and IAuthenticatedUser from state
 * and calls getSiteId_aroundBody12. It boxes the int result with Conversions.intObject because run
 * must return an Object.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishingHelperService$AjcClosure13 extends AroundClosure {
   public PublishingHelperService$AjcClosure13(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.intObject(PublishingHelperService.getSiteId_aroundBody12((PublishingHelperService)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]));
   }
}
