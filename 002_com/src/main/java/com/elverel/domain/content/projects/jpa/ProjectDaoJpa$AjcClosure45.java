/*
 * Resumes findChildIdsMappedByParentIds from around advice with the receiver and both arguments
 * held in the closure state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure45 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure45 (Object[] args) {
        super(args);
    }

    /**
     * Casting state[0] to ProjectDaoJpa throws ClassCastException if the stored receiver is of
     * another type.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findChildIdsMappedByParentIds_aroundBody44((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (Collection) state[2], (JoinPoint) state[3]);
    }
}
