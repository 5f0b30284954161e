/*
 * An AspectJ around closure that replays a getParentType call. It casts state slot 0 to the action
 * and slot 1 to the params, and returns the body's result unchanged.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure155 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure155(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getParentType_aroundBody154((PublishDataSourceAction) state[0], (PublishDatasourceParams) state[1], (JoinPoint) state[2]);
    }
}
