/*
 * An AspectJ around closure that replays getAuthenticatedUser on the publish context held in state
 * slot 1, using the action from slot 0, and returns the body's result.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure31 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getAuthenticatedUser_aroundBody30((PublishDataSourceAction) state[0], (PublishDataSourceContext) state[1], (JoinPoint) state[2]);
    }
}
