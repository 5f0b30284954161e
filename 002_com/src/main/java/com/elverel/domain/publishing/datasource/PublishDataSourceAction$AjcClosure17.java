/*
 * An AspectJ around closure that replays getInput on the publish context. Run casts slots 0 and 1
 * and passes them on with the join point held in slot 2.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure17 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getInput_aroundBody16((PublishDataSourceAction) state[0], (PublishDataSourceContext) state[1], (JoinPoint) state[2]);
    }
}
