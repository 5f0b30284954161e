/*
 * An AspectJ around closure that replays getProjectId for the captured datasource params, reading
 * the action from slot 0 and returning the body's result.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure43 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getProjectId_aroundBody42((PublishDataSourceAction) state[0], (PublishDatasourceParams) state[1], (JoinPoint) state[2]);
    }
}
