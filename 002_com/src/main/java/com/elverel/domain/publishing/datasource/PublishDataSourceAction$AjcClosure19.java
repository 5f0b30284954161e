/*
 * An AspectJ around closure that replays getMetrics for the captured datasource params and returns
 * the body's result. Slot 0 holds the action and slot 1 the params.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure19 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getMetrics_aroundBody18((PublishDataSourceAction) state[0], (PublishDatasourceParams) state[1], (JoinPoint) state[2]);
    }
}
