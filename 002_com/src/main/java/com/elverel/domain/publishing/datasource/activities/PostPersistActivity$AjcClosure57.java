/*
 * Lets around advice proceed into getAuthenticatedServiceProcessUser_aroundBody56 with an
 * activity, an authorization service and the join point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.authorization.IAuthorizationService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure57 extends AroundClosure {
    public PostPersistActivity$AjcClosure57(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Unlike the aroundBody32 closure, this one carries no int slot, so the JoinPoint sits at
        // index 2.
        return PostPersistActivity.getAuthenticatedServiceProcessUser_aroundBody56(
                (PostPersistActivity) this.state[0],
                (IAuthorizationService) this.state[1],
                (JoinPoint) this.state[2]);
    }
}
