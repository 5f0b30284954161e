/*
 * Lets around advice proceed into getSiteId_aroundBody34 and boxes its int result; the slot layout
 * matches the getSiteId_aroundBody30 closure.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PostPersistActivity$AjcClosure35 extends AroundClosure {
    public PostPersistActivity$AjcClosure35(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Reads slots 0 to 2 in order: activity, authenticated user, join point.
        return Conversions.intObject(
                PostPersistActivity.getSiteId_aroundBody34(
                (PostPersistActivity) this.state[0],
                (IAuthenticatedUser) this.state[1],
                (JoinPoint) this.state[2]));
    }
}
