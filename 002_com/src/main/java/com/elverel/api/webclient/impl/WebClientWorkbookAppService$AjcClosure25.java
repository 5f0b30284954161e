/*
 * Lets around advice proceed into getViews with the seven values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure25 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure25(Object[] args) {
      super(args);
   }

   /**
    * The argument order differs from getWorkbooks: here the filter params come before the paging
    * params, with a list between them. The slot casts follow this layout: service, user, filter,
    * list, paging, list, join point.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.getViews_aroundBody24((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (List)state[3], (PagingParams)state[4], (List)state[5], (JoinPoint)state[6]);
   }
}
