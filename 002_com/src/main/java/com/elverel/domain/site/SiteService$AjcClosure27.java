/*
 * AspectJ AroundClosure for the void verifySiteIds body; run passes the os[0] service, the user
 * and the Collection from state, then returns null because run must return an Object.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure27 extends AroundClosure {
   public SiteService$AjcClosure27(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      SiteService.verifySiteIds_aroundBody26((SiteService)os[0], (IAuthenticatedUser)state[1], (Collection)state[2]);
      return null;
   }
}
