/*
 * Keeps the three-slot array handed to its constructor; run casts the slots back, with slot 1 as
 * IUser, passes them to SharingService.updateSharedActionForDeletedUser_aroundBody66 and returns
 * null.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SharingService$AjcClosure67 extends AroundClosure {
   public SharingService$AjcClosure67(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SharingService.updateSharedActionForDeletedUser_aroundBody66((SharingService)state[0], (IUser)state[1], (JoinPoint)state[2]);
      return null;
   }
}
