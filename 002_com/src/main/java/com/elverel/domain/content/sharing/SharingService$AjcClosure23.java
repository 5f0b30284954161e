/*
 * Keeps the array handed to its constructor as inherited state; run casts slots 0 to 3 back and
 * returns what SharingService.getSharedWithMeSortedDesc_aroundBody22 returns.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure23 extends AroundClosure {
   public SharingService$AjcClosure23(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return SharingService.getSharedWithMeSortedDesc_aroundBody22((SharingService)state[0], (IAuthenticatedUser)state[1], (Set)state[2], (JoinPoint)state[3]);
   }
}
