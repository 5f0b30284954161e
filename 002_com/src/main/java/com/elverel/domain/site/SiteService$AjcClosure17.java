/*
 * AspectJ AroundClosure for the getSites body that takes filter and paging parameters; run casts
 * the service from os[0] and casts the user, FilterParams and PagingParams from state slots 1 to
 * 3.
 */
package com.elverel.domain.site;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure17 extends AroundClosure {
   public SiteService$AjcClosure17(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getSites_aroundBody16((SiteService)os[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (PagingParams)state[3]);
   }
}
