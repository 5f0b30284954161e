/*
 * An AspectJ around closure that replays setupPostProcessingTasks for the publish context.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure27 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Two action references come from slots 0 and 1 and the context from slot 2, and the void
        // body leaves run returning null.
        PublishDataSourceAction.setupPostProcessingTasks_aroundBody26((PublishDataSourceAction) state[0], (PublishDataSourceAction) state[1], (PublishDataSourceContext) state[2], (JoinPoint) state[3]);
        return null;
    }
}
