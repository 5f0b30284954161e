/*
 * Wraps the call to getUserIdsForDataAlert_aroundBody86 so around advice can resume it through
 * run; the service, admin, site id, filter, sort list, paging and join point are read from state
 * slots 0 to 6 in that order.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

  public class DataAlertService$AjcClosure87 extends AroundClosure {
    public DataAlertService$AjcClosure87(Object[]args) {
      super(args);
    }
    
    public Object run(Object[] args) {
      Object[] state = ((Object[])this.state);
      DataAlertService _self = (DataAlertService) state[0];
      IAuthenticatedUser admin = (IAuthenticatedUser) state[1];
      // The site id stays a boxed Integer, so a null stored in state reaches the body as null.
      Integer searchSiteId = (Integer) state[2];
      FilterParams filter = (FilterParams) state[3];
      List sort = (List) state[4];
      PagingParams pagination = (PagingParams) state[5];
      JoinPoint joinPoint = (JoinPoint) state[6];
      return DataAlertService.getUserIdsForDataAlert_aroundBody86(_self, admin, searchSiteId, filter, sort, pagination, joinPoint);
    }
  }
