/*
 * An AspectJ around closure that replays getDatasourceName for the captured datasource params,
 * with the action in slot 0, and returns the body's result unchanged.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure5 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getDatasourceName_aroundBody4((PublishDataSourceAction) state[0], (PublishDatasourceParams) state[1], (JoinPoint) state[2]);
    }
}
