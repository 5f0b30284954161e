/*
 * Packages the getSystemUser sub-call for the publishing monitoring aspect, and is used only on
 * the system-admin-auto path. run reads the activity, the user entity and the join point from
 * state in that order, and returns the user's system user.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure13 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure13(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          ISystemUser systemUser = ConstructDataSourceActivity.getSystemUser_aroundBody12((ConstructDataSourceActivity)state[0], (IUser)state[1], (JoinPoint)state[2]);
          return systemUser;
     }
}
