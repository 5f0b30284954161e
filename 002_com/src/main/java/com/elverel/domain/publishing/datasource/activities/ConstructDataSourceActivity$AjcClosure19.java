/*
 * Packages the ensureSiteMembership sub-call for the publishing monitoring aspect. State holds the
 * activity, the user service, the system user id, the site id boxed as an Integer, and the join
 * point. run unboxes the site id with Conversions.intValue before delegating, then returns null
 * because the call is void.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConstructDataSourceActivity$AjcClosure19 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure19(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          ConstructDataSourceActivity.ensureSiteMembership_aroundBody18((ConstructDataSourceActivity)state[0], (IUserService)state[1], (SystemUserId)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
          return null;
     }
}
