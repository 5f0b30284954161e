/*
 * An AspectJ around closure that replays getId on a project and returns the result as an Object.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.projects.IProject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure49 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Conversions.intObject boxes the body's primitive int, which run cannot return directly.
        return Conversions.intObject(PublishDataSourceAction.getId_aroundBody48((PublishDataSourceAction) state[0], (IProject) state[1], (JoinPoint) state[2]));
    }
}
