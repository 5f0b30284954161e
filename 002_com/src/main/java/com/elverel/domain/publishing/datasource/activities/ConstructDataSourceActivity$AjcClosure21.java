/*
 * Packages the second getSiteId sub-call for the publishing monitoring aspect; unlike the first,
 * it is made on every run of the body. run reads the activity, the authenticated user and the join
 * point from state, asks the user for its site id and boxes the int result.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConstructDataSourceActivity$AjcClosure21 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure21(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          int siteId = ConstructDataSourceActivity.getSiteId_aroundBody20((ConstructDataSourceActivity)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
          return Conversions.intObject(siteId);
     }
}
