/*
 * Packages the getSystemUserId sub-call for the publishing monitoring aspect on the
 * system-admin-auto path. run reads the activity, the system user and the join point from state,
 * and returns that user's SystemUserId, which feeds the later ensureSiteMembership call.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.SystemUserId;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure15 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure15(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          SystemUserId systemUserId = ConstructDataSourceActivity.getSystemUserId_aroundBody14((ConstructDataSourceActivity)state[0], (ISystemUser)state[1], (JoinPoint)state[2]);
          return systemUserId;
     }
}
