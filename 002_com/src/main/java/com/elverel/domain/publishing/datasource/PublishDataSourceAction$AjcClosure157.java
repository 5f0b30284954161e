/*
 * An AspectJ around closure for a second getParentType join point. Run casts slot 0 to the action
 * and slot 1 to the params and passes both, with the join point, to body 156.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure157 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure157(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getParentType_aroundBody156((PublishDataSourceAction) state[0], (PublishDatasourceParams) state[1], (JoinPoint) state[2]);
    }
}
