/*
 * Packages the first sub-call of constructDataSource for the publishing monitoring aspect: reading
 * the authenticated user from the context. run reads the activity, the context and the join point
 * from state. It returns the user as a plain Object, which the caller casts to IAuthenticatedUser.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure3 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure3(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          Object authenticatedUser = ConstructDataSourceActivity.getAuthenticatedUser_aroundBody2((ConstructDataSourceActivity)state[0], (PublishDataSourceContext)state[1], (JoinPoint)state[2]);
          return authenticatedUser;
     }
}
