/*
 * Calls SharingService.updateSharedActionForDeletedUser_aroundBody64 with a target handed to run
 * plus the stored IUser and JoinPoint, returning null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure65 extends AroundClosure {
   public SharingService$AjcClosure65(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // args[0] supplies the target, so state[0] goes unread.
      SharingService.updateSharedActionForDeletedUser_aroundBody64((SharingService)args[0], (IUser)state[1], (JoinPoint)state[2]);
      return null;
   }
}
