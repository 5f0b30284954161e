/*
 * Packages the first getSiteId sub-call for the publishing monitoring aspect; that call is made
 * only on the system-admin-auto path. run reads the activity, the authenticated user and the join
 * point from state, and boxes the int site id with Conversions.intObject so the caller can unbox
 * it.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConstructDataSourceActivity$AjcClosure17 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure17(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          int siteId = ConstructDataSourceActivity.getSiteId_aroundBody16((ConstructDataSourceActivity)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
          return Conversions.intObject(siteId);
     }
}
