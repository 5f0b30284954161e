/*
 * An AspectJ around closure that replays an equals call on a datasource parent type and returns
 * its boolean result.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure159 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure159(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slot 2 goes through uncast as a plain Object, and Conversions boxes the primitive
        // boolean because run must return Object.
        return Conversions.booleanObject(PublishDataSourceAction.equals_aroundBody158((PublishDataSourceAction) state[0], (IDatasource.ParentType) state[1], state[2], (JoinPoint) state[3]));
    }
}
