/*
 * Lets around advice proceed into renameView with the values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure33 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure33(Object[] args) {
      super(args);
   }

   /**
    * The body returns nothing, so null is returned. The slots are the service, the user, two
    * strings and the join point.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientWorkbookAppService.renameView_aroundBody32((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
