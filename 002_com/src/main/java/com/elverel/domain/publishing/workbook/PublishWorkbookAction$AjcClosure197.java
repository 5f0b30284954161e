/*
 * Replays the user lookup on an authenticated user when AspectJ around advice proceeds; run reads
 * the action, user and join point from the state array, not its args parameter.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure197 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure197(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getUser_aroundBody196((PublishWorkbookAction)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
   }
}
