/*
 * An AspectJ around closure that replays setProject. It hands the captured publish context and
 * project to the static body and returns the body's result, which run does not inspect.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.projects.IProject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure47 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.setProject_aroundBody46((PublishDataSourceAction) state[0], (PublishDataSourceContext) state[1], (IProject) state[2], (JoinPoint) state[3]);
    }
}
