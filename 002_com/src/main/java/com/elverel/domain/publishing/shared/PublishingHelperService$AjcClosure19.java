/*
 * Closure for getContextForUser: run casts state slots 0 and 1 both to PublishingHelperService and
 * slot 2 to the authenticated user. It returns the result of getContextForUser_aroundBody18
 * unchanged.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishingHelperService$AjcClosure19 extends AroundClosure {
   public PublishingHelperService$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.getContextForUser_aroundBody18((PublishingHelperService)state[0], (PublishingHelperService)state[1], (IAuthenticatedUser)state[2], (JoinPoint)state[3]);
   }
}
