/*
 * Closure that replays getDestinationProjects for an around advice: its eight-slot state array
 * carries the service, user, project luid, asset luids, paging and filter parameters, result
 * fields and join point, and run hands them unchanged to getDestinationProjects_aroundBody18.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientProjectAppService$AjcClosure19 extends AroundClosure {

   public WebClientProjectAppService$AjcClosure19(Object[] state) {
      super(state);
   }

   /**
    * The args parameter is ignored; slot order 0 to 7 must match how the array was filled, or a
    * cast fails.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientProjectAppService ajc$this = (WebClientProjectAppService)state[0];
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      String projectLuid = (String)state[2];
      // Both lists here are raw casts, so their element types are not checked before they reach
      // the body.
      List assetLuids = (List)state[3];
      PagingParams pageParams = (PagingParams)state[4];
      FilterParams filterParams = (FilterParams)state[5];
      List resultFields = (List)state[6];
      JoinPoint thisJoinPoint = (JoinPoint)state[7];
      return WebClientProjectAppService.getDestinationProjects_aroundBody18(ajc$this, user, projectLuid, assetLuids, pageParams, filterParams, resultFields, thisJoinPoint);
   }
}
