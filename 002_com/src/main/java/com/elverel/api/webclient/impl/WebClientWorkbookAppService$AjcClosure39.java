/*
 * Lets around advice proceed into removeTagsFromViews with the values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure39 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure39(Object[] args) {
      super(args);
   }

   /**
    * Reads the service, the user, two lists and the join point from state. The args parameter is
    * ignored and the body's result is passed back.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.removeTagsFromViews_aroundBody38((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (List)state[3], (JoinPoint)state[4]);
   }
}
