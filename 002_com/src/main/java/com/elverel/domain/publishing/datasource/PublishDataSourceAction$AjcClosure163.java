/*
 * An AspectJ around closure that replays getUserId for the captured authenticated user.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure163 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure163(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The body yields a primitive int, which Conversions.intObject boxes so run can return it
        // as Object.
        return Conversions.intObject(PublishDataSourceAction.getUserId_aroundBody162((PublishDataSourceAction) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
