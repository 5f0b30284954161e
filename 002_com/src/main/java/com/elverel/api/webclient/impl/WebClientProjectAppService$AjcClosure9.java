/*
 * Closure that replays getProjects for an around advice: its state array holds the service, user,
 * paging and filter parameters, the fields to return and the join point, and run forwards them
 * unchanged to getProjects_aroundBody8.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure9 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure9(Object[] state) {
      super(state);
   }

   /**
    * The args parameter is ignored, so all six state slots must be filled in this order.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser iUser = (IAuthenticatedUser)state[1];
      PagingParams pagingParams = (PagingParams)state[2];
      FilterParams filterParams = (FilterParams)state[3];
      // Raw List cast, so element types reach the body unchecked.
      List fieldsToReturn = (List)state[4];
      JoinPoint thisJoinPoint = (JoinPoint)state[5];
      return WebClientProjectAppService.getProjects_aroundBody8(ajc$this, iUser, pagingParams, filterParams, fieldsToReturn, thisJoinPoint);
   }
}
