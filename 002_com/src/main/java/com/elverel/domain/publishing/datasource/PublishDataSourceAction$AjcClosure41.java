/*
 * An AspectJ around closure that replays getSiteId for the captured authenticated user.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure41 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The body returns a primitive int, and Conversions.intObject boxes it because run's
        // result type is Object.
        return Conversions.intObject(PublishDataSourceAction.getSiteId_aroundBody40((PublishDataSourceAction) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
