/*
 * An AspectJ around closure for another getInput join point. It reads the action, publish context
 * and join point from state slots 0 to 2 and returns the body's result.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure29 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getInput_aroundBody28((PublishDataSourceAction) state[0], (PublishDataSourceContext) state[1], (JoinPoint) state[2]);
    }
}
