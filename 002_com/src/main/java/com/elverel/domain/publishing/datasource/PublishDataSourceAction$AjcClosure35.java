/*
 * An AspectJ around closure for a second getLanguageCode call on the publish context, unpacked the
 * same way, with the action, context and join point in slots 0 to 2.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure35 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getLanguageCode_aroundBody34((PublishDataSourceAction) state[0], (PublishDataSourceContext) state[1], (JoinPoint) state[2]);
    }
}
