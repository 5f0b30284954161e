/*
 * Packages the getUser sub-call for the publishing monitoring aspect. run reads the activity, the
 * authenticated user and the join point from state in that order. It returns the user entity,
 * which constructDataSource later passes on when resolving the system user on the
 * system-admin-auto path.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure5 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure5(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          IUser userEntity = ConstructDataSourceActivity.getUser_aroundBody4((ConstructDataSourceActivity)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
          return userEntity;
     }
}
