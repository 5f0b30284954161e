/*
 * An AspectJ around closure that replays getId on a Datasource entity. It casts slot 1 to that
 * concrete class rather than to an interface, and returns the body's result as is.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.datasources.entity.Datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure167 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure167(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.getId_aroundBody166((PublishDataSourceAction) state[0], (Datasource) state[1], (JoinPoint) state[2]);
    }
}
