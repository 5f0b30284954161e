/*
 * Packages the site lookup for the publishing monitoring aspect. State holds, in order, the
 * activity, the site service, the authenticated user, the boxed site id and the join point. run
 * unboxes the id and calls getSite_aroundBody22, which passes the user and the id to the site
 * service, then returns the site.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConstructDataSourceActivity$AjcClosure23 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure23(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          ISite site = ConstructDataSourceActivity.getSite_aroundBody22((ConstructDataSourceActivity)state[0], (ISiteService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
          return site;
     }
}
