/*
 * Lets around advice proceed into getSiteId_aroundBody30 and return its int result as an object.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PostPersistActivity$AjcClosure31 extends AroundClosure {
    public PostPersistActivity$AjcClosure31(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // The target returns a primitive int, and Conversions.intObject boxes it because run must
        // return Object.
        return Conversions.intObject(
                PostPersistActivity.getSiteId_aroundBody30(
                (PostPersistActivity) this.state[0],
                (IAuthenticatedUser) this.state[1],
                (JoinPoint) this.state[2]));
    }
}
