/*
 * An AspectJ around closure that replays setErrorCode, passing the captured Metrics object and
 * String to the static body.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.publishing.Metrics;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure21 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        PublishDataSourceAction.setErrorCode_aroundBody20((PublishDataSourceAction) state[0], (Metrics) state[1], (String) state[2], (JoinPoint) state[3]);
        // The body returns nothing, so run gives back null to whoever called proceed.
        return null;
    }
}
