/*
 * AspectJ AroundClosure for SiteService's getLicensedSitesForUser body; run casts the service from
 * os[0] and the user, FilterParams and PagingParams from state slots 1 to 3, then returns the
 * result as is.
 */
package com.elverel.domain.site;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure19 extends AroundClosure {
   public SiteService$AjcClosure19(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getLicensedSitesForUser_aroundBody18((SiteService)os[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (PagingParams)state[3]);
   }
}
