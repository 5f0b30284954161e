/*
 * An AspectJ around closure that replays getLanguageCode on the publish context rather than on the
 * params. Slots 0 to 2 hold the action, the context and the join point.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure33 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getLanguageCode_aroundBody32((PublishDataSourceAction) state[0], (PublishDataSourceContext) state[1], (JoinPoint) state[2]);
    }
}
