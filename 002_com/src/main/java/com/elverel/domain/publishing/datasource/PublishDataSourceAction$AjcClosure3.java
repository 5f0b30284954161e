/*
 * An AspectJ around closure that replays getLanguageCode for the captured datasource params, with
 * the action in slot 0, and returns the body's result unchanged.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure3 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getLanguageCode_aroundBody2((PublishDataSourceAction) state[0], (PublishDatasourceParams) state[1], (JoinPoint) state[2]);
    }
}
